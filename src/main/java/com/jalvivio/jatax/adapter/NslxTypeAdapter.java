/*
 * Shows each NSTypeBean's getTname value as one line of a popup list, reusing recycled rows
 * through a view holder.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.NSTypeBean;

import java.util.List;

public class NslxTypeAdapter extends BaseAdapter{
    private Context context;
    private List<NSTypeBean> beans;

    public NslxTypeAdapter(Context context, List<NSTypeBean> beans){
        this.context=context;
        this.beans=beans;
    }

    @Override
    public int getCount() {
        // No null check, so the list must be non-null when the popup asks for its size.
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
        NslxViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new NslxViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.popwindow_nslx_item,null);
            viewHolder.nameText=(TextView)convertView.findViewById(R.id.nslx_pop_tv_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(NslxViewHolder)convertView.getTag();
        }
        // Set on every bind because a recycled row still shows the name of the item it held
        // before.
        viewHolder.nameText.setText(beans.get(position).getTname());
        return convertView;
    }

    /**
     * Keeps the single TextView found once per inflated row.
     */
    private class NslxViewHolder{
        private TextView nameText;
    }
}
