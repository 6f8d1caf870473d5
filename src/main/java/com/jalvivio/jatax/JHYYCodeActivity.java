/*
 * Shows a booked appointment whose id arrives under "yy_id", and lets the user cancel it. onCreate
 * starts a detail task, and message 111 fills in the date, time range and number and decides
 * whether cancelling is offered. The cancel button sends the queue id to a cancel task. Message 81
 * (cancelled) reopens the appointment list and closes this screen, and message 82 (failed) closes
 * it. The back button and the back key both open the appointment list.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.CancleJHYYTask;
import com.jalvivio.jatax.asynctasks.JHYYDetailAsnyTask;
import com.jalvivio.jatax.bean.JHYYResultInfo;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约成功信息显示
 * 
 */
public class JHYYCodeActivity extends BaseActivity {

	private Context context;
	/**
	 * 预约ID
	 */
	private int yyId;
	private TextView dateView;
	private TextView timeView;
	private TextView numberView;
	private LinearLayout cancelLayout;
	private Button cancelButton;
	private JHYYResultInfo resultInfo;
	private String dateText;
	/**
	 * Server times are parsed with this pattern, then re-formatted by the year-month-day date
	 * format and the hour-minute time format.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private String todayText;
	private String formattedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhyy_result);
		context = this;
		setTitleText(getString(R.string.jhyy));
		// Falls back to 0 when the intent carries no "yy_id".
		yyId = getIntent().getIntExtra("yy_id", 0);
		dateView = (TextView) findViewById(R.id.jhyy_Date);
		timeView = (TextView) findViewById(R.id.jhyy_Date_time);
		numberView = (TextView) findViewById(R.id.jhyy_number);
		cancelLayout = (LinearLayout) findViewById(R.id.linearLayout_cancle);
		cancelButton = (Button) findViewById(R.id.button_cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses resultInfo, which is set only when message 111 arrives.
				new CancleJHYYTask(context, handler).execute(String
						.valueOf(resultInfo.getQueueId()));
			}
		});
		new JHYYDetailAsnyTask(context, handler).execute(String.valueOf(yyId));

	}

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 81:
				ToastUtil.showToast(context,
						getString(R.string.zxyy_cancel_success));
				startActivity(new Intent(context, JHYYActivity.class));
				finish();
				break;
			case 82:
				ToastUtil.showToast(context,
						getString(R.string.zxyy_cancel_fail));
				finish();
				break;
			case 112:
				ToastUtil.showToast(context,
						getString(R.string.get_fail) + msg.obj);
				break;
			case 111:
				resultInfo = (JHYYResultInfo) msg.obj;
				try {
					// dateText is the date part of the end time. With begin 09:00 and end 09:30,
					// timeView shows that date, then "09:00~09:30" on the next line.
					dateText = dateFormat.format(dateTimeFormat
							.parse(resultInfo.getEndAt()));
					timeView.setText(dateText
							+ "\n"
							+ timeFormat.format(dateTimeFormat
									.parse(resultInfo.getBeginAt()))
							+ "~"
							+ timeFormat.format(dateTimeFormat
									.parse(resultInfo.getEndAt())));
					numberView.setText(String.valueOf(resultInfo.getId()));
					Date beginDate = dateTimeFormat.parse(resultInfo
							.getBeginAt());
					// the day before the appointment
					Date dayBefore = new Date(beginDate.getTime() - 24
							* 60 * 60 * 1000);
					AppLog.info(tag, "time:"+dayBefore);
					formattedDate = dateFormat.format(dayBefore);
					dateView.setText(formattedDate);
					AppLog.info(tag, "date:"+dateText);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					Date endDate = dateTimeFormat.parse(resultInfo.getEndAt());
					// Formatting now and parsing it back drops seconds, so now is compared at
					// minute precision like the end time.
					Date currentTime = dateTimeFormat
							.parse(dateTimeFormat.format(new Date()));
					todayText = dateFormat.format(new Date());
					AppLog.info(tag, "str:"+todayText);
					// Cancel is offered only while the end time is still ahead and the end date is
					// not today. An appointment ending later today therefore hides it.
					if (endDate.after(currentTime)
							&& !todayText.equals(dateText)) {
						cancelLayout.setVisibility(View.VISIBLE);
					} else {
						cancelLayout.setVisibility(View.GONE);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}

	};

	@Override
	public void clickBackBtn(View view) {
		// The back button opens the appointment list rather than simply returning.
		IntentUtil.openActivity(context, JHYYActivity.class);
	}

	@Override
	public void onBackPressed() {
		IntentUtil.openActivity(context, JHYYActivity.class);
	}

}
