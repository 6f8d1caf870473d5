/*
 * Shows each SSZCTypeBean as a button labelled with its classify name, reusing recycled rows
 * through a view holder.
 */
package com.jalvivio.jatax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.SSZCTypeBean;

import java.util.List;

public class SszcButtonAdapter extends BaseAdapter {
	private Context context;
	private List<SSZCTypeBean> beans;
	
	public SszcButtonAdapter(Context context,List<SSZCTypeBean> beans) {
		this.context=context;
		this.beans=beans;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero buttons, so getView is never reached with a null list.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SszcButtonViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.szzs_type_item,null);
			viewHolder=new SszcButtonViewHolder();
			viewHolder.button=(Button)convertView.findViewById(R.id.szzs_type_item_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(SszcButtonViewHolder)convertView.getTag();
		}
		// The adapter sets only the label; the button is found once per inflated row and
		// relabelled on each bind.
		viewHolder.button.setText(beans.get(position).getClassifyName());
		return convertView;
	}


	/**
	 * Keeps the button found once when a row is inflated.
	 */
	class SszcButtonViewHolder{
		Button button;
	}
}
