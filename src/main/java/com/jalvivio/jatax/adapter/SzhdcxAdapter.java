/*
 * Fills a row with five values from each SZHDCXBeans entry: name, category, rate, begin and end.
 * The row's views are looked up once when it is inflated and reused on recycling through a view
 * holder.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.SZHDCXBeans;

import java.util.List;

public class SzhdcxAdapter extends BaseAdapter{
    private Context context;
    private List<SZHDCXBeans> beans;

    public SzhdcxAdapter(Context context,List<SZHDCXBeans> beans){
        this.context=context;
        this.beans=beans;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return beans==null?0:beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SzhdcxViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new SzhdcxViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.szhdcx_item,null);
            viewHolder.nameText=(TextView)convertView.findViewById(R.id.szhdcx_item_tv1);
            // The end date goes in the view with id tv3 and the begin date in tv2, so the ids and
            // field names do not line up in order.
            viewHolder.endDateText=(TextView)convertView.findViewById(R.id.szhdcx_item_tv3);
            viewHolder.beginDateText=(TextView)convertView.findViewById(R.id.szhdcx_item_tv2);
            viewHolder.categoryText=(TextView)convertView.findViewById(R.id.szhdcx_item_tv4);
            viewHolder.rateText=(TextView)convertView.findViewById(R.id.szhdcx_item_tv5);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(SzhdcxViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(beans.get(position).getName());
        viewHolder.categoryText.setText(beans.get(position).getCategory());
        // Appending an empty string turns the rate into text, so a numeric rate is shown as its
        // digits rather than taken by setText(int) as a resource id.
        viewHolder.rateText.setText(beans.get(position).getRate()+"");
        // The begin and end strings are shown as they come, with no parsing or reformatting.
        viewHolder.endDateText.setText(beans.get(position).getEndAt());
        viewHolder.beginDateText.setText(beans.get(position).getBeginAt());
        return convertView;
    }
    /**
     * Keeps the five TextViews found once per inflated row.
     */
    private class SzhdcxViewHolder{
        private TextView nameText;
        private TextView categoryText;
        private TextView rateText;
        private TextView endDateText;
        private TextView beginDateText;
    }
}
