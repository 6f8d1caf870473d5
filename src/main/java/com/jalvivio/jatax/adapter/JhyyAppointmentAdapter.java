/*
 * Lists appointment time slots, each with a time range, a booked-over-capacity count and one
 * button whose text, colour and enabled state follow from the slot and the user. The constructor
 * scans once for any slot the user already holds, and getView uses that flag: a user with a
 * booking can only open that booking, and a user without one can book any slot that has not ended
 * and is not full. A click stores the slot id and position in AppState, then either opens
 * JHYYCodeActivity for a held slot or starts ADDJHYYAsnyTask with the adapter's handler, after a
 * confirmation dialog when the slot begins today.
 */
package com.jalvivio.jatax.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.JHYYCodeActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.asynctasks.ADDJHYYAsnyTask;
import com.jalvivio.jatax.bean.JHYYInfoBean;
import com.jalvivio.jatax.common.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JhyyAppointmentAdapter extends BaseAdapter{
	private Context context;
	private List<JHYYInfoBean> beans;
	private Handler handler;
	/**前台当前系统时间*/
	private String today;
	/**
	 * Pattern for the beginAt and endAt strings of each bean, and for truncating the current time
	 * to whole minutes.
	 */
	private SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
	/**预约活动开始时间*/
	private String beginDate;
	/**判断当前用户有无预约过任意日期的*/
	private boolean hasAppointment=false;
	/**simpleDateFormat*/
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日");
	
	public JhyyAppointmentAdapter(Context context,List<JHYYInfoBean> beans,Handler handler){
		this.context=context;
		this.beans=beans;
		this.handler=handler;
		// The list must be non-null here, unlike getCount. The flag is computed once, so later
		// changes to the beans' booking state reach it only through a new adapter.
		for(int i=0;i<beans.size();i++){
			if(beans.get(i).isUserAppointmented()){
				hasAppointment=true;
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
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
		final JHYYInfoBean bean = beans.get(position);
		try {
			 // Stored in a field shared by all rows, so it is copied into a final local below for
			 // the click handler of this row.
			 beginDate=dateFormat.format(dateTimeFormat.parse(bean.getBeginAt()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 本行的开始日期，点击时使用
		final String itemBeginDate=beginDate;
		JhyyViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.jhyy_item, null);
			viewHolder=new JhyyViewHolder();
			viewHolder.timeText=(TextView)convertView.findViewById(R.id.jhyy_text_time);
			viewHolder.appointButton=(Button)convertView.findViewById(R.id.jhyy_btuitem);
			viewHolder.numberText=(TextView)convertView.findViewById(R.id.jhyy_number);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(JhyyViewHolder)convertView.getTag();
		}
		//判断用户预约状态
		//当前用户预约当前日期的jhyy
		if(bean.isUserAppointmented()){
			viewHolder.appointButton.setText(context.getString(R.string.appoint_detail));
			//蓝色可点击
			viewHolder.appointButton.setTextColor(context.getResources().getColor(R.color.menu_blue));
			viewHolder.appointButton.setEnabled(true);
		}else{
			viewHolder.appointButton.setText(context.getString(R.string.yybtu));
			//灰色不可点击
			viewHolder.appointButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
			viewHolder.appointButton.setEnabled(false);
		}
		//判断活动时间有无结束 有没有预约的
		//当前时间在结束时间后 灰色不可点击
		if(!hasAppointment){
			try {
				//当前没有预约的
				if(dateTimeFormat.parse(bean.getEndAt()).after(dateTimeFormat.parse(dateTimeFormat.format(new Date())))){
					//活动时间没有结束
					//当前最大人数要大于当前已预约人数
					if(bean.getMaxCount()>bean.getCurrentCount()){
						viewHolder.appointButton.setTextColor(context.getResources().getColor(R.color.menu_blue));
						viewHolder.appointButton.setEnabled(true);
					}else{
						viewHolder.appointButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
						viewHolder.appointButton.setEnabled(false);
					}
				}else{
					viewHolder.appointButton.setTextColor(context.getResources().getColor(R.color.menu_gray));
					viewHolder.appointButton.setEnabled(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		
		try {
			// Shows only the clock parts, e.g. a begin of 09:00 and an end of 10:30 give
			// "09:00~10:30".
			String time=timeFormat.format(dateTimeFormat.parse(bean.getBeginAt()))+"~"
					+timeFormat.format(dateTimeFormat.parse(bean.getEndAt()));
			viewHolder.timeText.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Booked count over capacity, e.g. 3 booked of 10 shows "3/10".
		viewHolder.numberText.setText(bean.getCurrentCount()+"/"+bean.getMaxCount());
		viewHolder.appointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the bean at click time by position, so it uses whatever the list holds
				// then, not only the bean bound here.
				AppState.getInstance().setQueueSlotId(beans.get(position).getId());
				AppState.getInstance().setQueueSlotPosition(position);
				//如果该按钮为查看预约的详情，则跳转到二维码界面
				if(beans.get(position).isUserAppointmented()){
					Intent intent=new Intent();
					intent.putExtra("yy_id", beans.get(position).getId());
					intent.setClass(context, JHYYCodeActivity.class);
					context.startActivity(intent);
				}else{
					today=dateFormat.format(new Date());
					// Both sides use the year-month-day pattern, so the check is at day
					// granularity and ignores the time of day.
					if(today.equals(itemBeginDate)){
						new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("当天不能取消预约，确定预约吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppState.getInstance().setQueueSlotId(beans.get(position).getId());
								new ADDJHYYAsnyTask(context, handler).execute(String.valueOf(beans.get(position).getId()));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}else{
						// A slot not starting today is booked at once, without the dialog.
						new ADDJHYYAsnyTask(context, handler).execute(String.valueOf(beans.get(position).getId()));
					}
				}
			}
		});
		return convertView;
	}
	
	class JhyyViewHolder{
		TextView timeText;
		Button appointButton;
		TextView numberText;
	}

}
