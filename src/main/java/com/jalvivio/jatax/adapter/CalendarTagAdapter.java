/*
 * Lists ApplyDateTags entries as rows that pair a description with either a text marker or an
 * icon. The tag value decides which one appears: tag 1 shows the text view, and any other value
 * shows an icon taken from CalendarActivity.calendarTagIcons.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.jatax.CalendarActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ApplyDateTags;

import java.util.List;

public class CalendarTagAdapter extends BaseAdapter {
    private Context context;
    private List<ApplyDateTags> tags;

    public CalendarTagAdapter(Context context, List<ApplyDateTags> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return (null == tags ? 0 : tags.size());
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_tags_item,
                    null);
            holder = new TagViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.calendar_tag_tv);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.calendar_tag_imgv);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.calendar_tag_desc);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        holder.descriptionView.setText(tags.get(position).getDescription());
        if (tags.get(position).getTag() == 1) {// 标签为1时显示文字
            // Each branch sets the visibility of both views, because a recycled row may still
            // carry the other state from its previous item.
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagImage.setVisibility(View.GONE);
        } else {// 其余标签显示对应图标
            holder.tagView.setVisibility(View.GONE);
            holder.tagImage.setVisibility(View.VISIBLE);
            // The icon array is offset by two, so tag 2 uses index 0 and tag 3 uses index 1. Tags
            // other than 1 must therefore lie between 2 and the array length plus one.
            holder.tagImage.setImageResource(CalendarActivity.calendarTagIcons[tags.get(position)
                    .getTag() - 2]);
        }
        return convertView;
    }

    class TagViewHolder {
        TextView tagView;
        TextView descriptionView;
        ImageView tagImage;
    }
}
