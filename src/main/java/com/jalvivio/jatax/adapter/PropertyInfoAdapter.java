/*
 * Shows PropertyBean entries as name and value rows separated by dividers, with no divider under
 * the last row.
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

public class PropertyInfoAdapter extends BaseAdapter{
	private Context context;
	private List<PropertyBean> beans;
	
	public PropertyInfoAdapter(Context context,List<PropertyBean> beans){
		this.context=context;
		this.beans=beans;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, but getView still reads beans directly and relies on this
		// having stopped it first.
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
		PropertyViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.qyjbxx_item, null);
			viewHolder=new PropertyViewHolder();
			viewHolder.nameText=(TextView)convertView.findViewById(R.id.qyjbxx_item_name);
			viewHolder.valueText=(TextView)convertView.findViewById(R.id.qyjbxx_item_value);
			viewHolder.dividerView=convertView.findViewById(R.id.qyjbxx_item_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(PropertyViewHolder)convertView.getTag();
		}
		//设置最后一行都分线不显示，不是最后一行则显示分割线
		if(position==beans.size()-1){
			// GONE removes the divider's space as well, so the last row is shorter than the
			// others.
			viewHolder.dividerView.setVisibility(View.GONE);
		}else{
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}
		viewHolder.nameText.setText(beans.get(position).getPropertyName());
		viewHolder.valueText.setText(beans.get(position).getPropertyValue());
		return convertView;
	}
	
	class PropertyViewHolder{
		TextView nameText;
		TextView valueText;
		View dividerView;
	}

}
