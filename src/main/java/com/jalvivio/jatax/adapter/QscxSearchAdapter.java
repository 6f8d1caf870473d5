/*
 * Shows each QSCXSEARCHBean's getTname value as one line of a popup list, reusing recycled rows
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
import com.jalvivio.jatax.bean.QSCXSEARCHBean;

import java.util.List;

public class QscxSearchAdapter extends BaseAdapter {
    private Context context;
    private List<QSCXSEARCHBean> beans;

    public QscxSearchAdapter(Context context,List<QSCXSEARCHBean> beans){
        this.context=context;
        this.beans=beans;
    }

    @Override
    public int getCount() {
        // No null check, so the list must be non-null whenever the popup asks for its size.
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
        QscxSearchViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new QscxSearchViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.popwindow_qscx_item,null);
            viewHolder.nameText=(TextView)convertView.findViewById(R.id.qscx_pop_tv_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(QscxSearchViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row still shows the previous item's name.
        viewHolder.nameText.setText(beans.get(position).getTname());
        return convertView;
    }


    /**
     * Keeps the single TextView found once per inflated row.
     */
    private class QscxSearchViewHolder{
        private TextView nameText;
    }

}
