/*
 * Feeds a Gallery with plain string items, each in a calendar_gallery_item row sized by
 * setItemSize. The count is the list size, and positions index the list directly with no
 * wrap-around.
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
import com.jalvivio.jatax.util.CollectionUtils;

import java.util.List;

public class StringGalleryAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private int itemWidth;
    private int itemHeight;

    public StringGalleryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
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
        // A list that CollectionUtils.isEmpty reports as empty gives no rows.
        if (CollectionUtils.isEmpty(items)) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder holder = null;
        if (convertView == null) {
            holder = new StringViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_gallery_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.calendar_gallery_item_tv);
            // Width and height are applied only when a row is first inflated, so setItemSize must
            // be called before the gallery builds rows; recycled rows keep the earlier size.
            Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, itemHeight);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (StringViewHolder) convertView.getTag();
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }

    public class StringViewHolder {
        TextView textView;
    }
}
