/*
 * Backs a Gallery of month labels that scrolls as if without end. The count is reported as
 * Integer.MAX_VALUE, and each position is folded back onto the first realCount calendars by
 * modulo, so the months repeat in a cycle. setItemSize has to be called before rows are first
 * built, because the size is applied only when a row is inflated.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.jalvivio.jatax.R;

import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private List<Calendar> calendars;
    private int itemWidth;
    private int itemHeight;
    // 实际数据项的数量，用于循环显示时取模
    private int realCount;

    public CalendarAdapter(Context context, List<Calendar> calendars, int realCount) {
        this.context = context;
        this.calendars = calendars;
        this.realCount = realCount;
    }

    /**
     * 设置适配器每一项的宽高
     * 
     * @param width 宽度
     * @param height 高度
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        int item;
        // Positions below realCount map to themselves and the rest wrap; for example, with
        // realCount 12, position 25 maps to 25 % 12 = 1.
        if (position >= realCount) {
            item = position % realCount;
        } else {
            item = position;
        }
        return calendars.get(item);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int item;
        CalendarViewHolder holder = null;
        if (convertView == null) {
            holder = new CalendarViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_gallery_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.calendar_gallery_item_tv);
            // Recycled rows keep the layout parameters set here, so a later setItemSize call does
            // not resize rows that already exist.
            Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, itemHeight);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
            if (position >= realCount) {
                item = position % realCount;
            } else {
                item = position;
            }
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
            if (position >= realCount) {
                item = position % realCount;
            } else {
                item = position;
            }
        }
        Calendar calendar = calendars.get(item);
        // Calendar.MONTH counts from 0, so one is added; a January calendar shows month 1 between
        // the year and month strings.
        holder.textView.setText((calendar.get(Calendar.YEAR) + context.getString(R.string.year)) + (calendar.get(Calendar.MONTH) + 1)
                + context.getString(R.string.month));
        return convertView;
    }

    public class CalendarViewHolder {
        TextView textView;
    }
}
