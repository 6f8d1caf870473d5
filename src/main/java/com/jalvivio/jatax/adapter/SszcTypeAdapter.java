/*
 * Shows SSZCTypeBean classify names in rows of three and hides the divider under every cell of the
 * last row. getCount works out how many cells the last row holds, and getView compares each
 * position against that count.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.SSZCTypeBean;

import java.util.List;

public class SszcTypeAdapter extends BaseAdapter {
	private Context context;
	private List<SSZCTypeBean> beans;
	/** 最后一行的项数（每行3项）  */
	private int lastRowCount;
	
	public SszcTypeAdapter(Context context,List<SSZCTypeBean> beans) {
		this.context=context;
		this.beans=beans;
	}
	
	@Override
	public int getCount() {
		int size=beans==null?0:beans.size();
		// Example: 7 items give 7 % 3 = 1, so the last row holds one cell; 6 items give 0, so it
		// holds three.
		lastRowCount=size%3==0?3:size%3;
		return size;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SszcTypeViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.sszc_type_item,null);
			viewHolder=new SszcTypeViewHolder();
			viewHolder.nameText=(TextView)convertView.findViewById(R.id.sszc_type_tv);
			viewHolder.dividerView=convertView.findViewById(R.id.sszc_type_divider);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(SszcTypeViewHolder)convertView.getTag();
		}
		viewHolder.nameText.setText(beans.get(position).getClassifyName());
		/** 最后一行不显示divider  */
		if(beans.size()-position<=lastRowCount){
			// INVISIBLE keeps the divider's space, so last-row cells stay as tall as the rest.
			viewHolder.dividerView.setVisibility(View.INVISIBLE);
		}else{
			// Needed because a recycled cell may still have its divider hidden from an earlier
			// last-row position.
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}


	class SszcTypeViewHolder{
		TextView nameText;
		View dividerView;
	}
}
