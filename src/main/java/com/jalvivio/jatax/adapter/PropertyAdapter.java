/*
 * Shows each PropertyBean as a name and value pair in a calculator_item row, recycling rows
 * through a holder kept in the view's tag.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.PropertyBean;

import java.util.List;

/**
 * 计算器属性组件的适配器
 */
public class PropertyAdapter extends BaseAdapter {
    private Context context;
    private List<PropertyBean> properties;

    public PropertyAdapter(Context context, List<PropertyBean> properties) {
        this.context = context;
        this.properties = properties;
    }

    @Override
    public int getCount() {
        return (null == properties ? 0 : properties.size());
    }

    @Override
    public Object getItem(int position) {
        return properties.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PropertyViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calculator_item, null);
            holder = new PropertyViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.calcu_item_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.calcu_item_value);
            convertView.setTag(holder);
        } else {
            holder = (PropertyViewHolder) convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row keeps nothing from its previous
        // property.
        holder.nameView.setText(properties.get(position).getPropertyName());
        holder.valueView.setText(properties.get(position).getPropertyValue());
        return convertView;
    }

    /**
     * Holds the two text views, looked up once per inflated row so that a rebind skips
     * findViewById.
     */
    class PropertyViewHolder {
        TextView nameView;
        TextView valueView;
    }

}
