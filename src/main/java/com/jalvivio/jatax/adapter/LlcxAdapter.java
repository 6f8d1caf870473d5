/*
 * Fills a list row with a name, a waiting number and a dealt number from each LLCXInfoBeans entry,
 * reusing recycled rows through a view holder.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.LLCXInfoBeans;

import java.util.List;

public class LlcxAdapter extends BaseAdapter{
    private Context context;
    private List<LLCXInfoBeans> beans;

    public LlcxAdapter(Context context,List<LLCXInfoBeans> beans){
        this.context=context;
        this.beans=beans;
    }

    @Override
    public int getCount() {
        // No null check, so the list must be non-null from construction on.
        return beans.size();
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
        LlcxViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new LlcxViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.llcx_item,null);
            viewHolder.nameText=(TextView)convertView.findViewById(R.id.llcx_name_item_tv);
            viewHolder.waitNumText=(TextView)convertView.findViewById(R.id.llcx_waitnum_item_tv);
            viewHolder.dealNumText=(TextView)convertView.findViewById(R.id.llcx_dqjh_item_tv);
            viewHolder.itemLayout=(LinearLayout)convertView.findViewById(R.id.llcx_item_lin);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(LlcxViewHolder)convertView.getTag();
        }
        // Rows are recycled, so all three texts are set on every bind to overwrite the previous
        // row's values.
        viewHolder.nameText.setText(beans.get(position).getName());
        // The value goes straight to setText, so getCurrentNum and getDealNum must return text;
        // the int overload of setText would be taken as a resource id.
        viewHolder.waitNumText.setText(beans.get(position).getCurrentNum());
        viewHolder.dealNumText.setText(beans.get(position).getDealNum());
        return convertView;
    }

    /**
     * Holds the views found once per inflated row; itemLayout is looked up and kept alongside the
     * three texts.
     */
    private class LlcxViewHolder{
        private TextView nameText;
        private TextView waitNumText;
        private TextView dealNumText;
        private LinearLayout itemLayout;
    }
}
