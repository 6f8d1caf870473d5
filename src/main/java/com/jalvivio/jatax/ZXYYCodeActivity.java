/*
 * Shows the result of one appointment and lets it be cancelled. onCreate reads the id from
 * AppState and starts ZXYYGetResultAsnyTask. Message 101 fills the address, the day with its time
 * slot, the record number and the day before the start, and then shows the cancel row only when
 * the slot has not ended and does not fall today. The cancel button sends the result's showing id
 * to ZXYYCancelAsnyTask; its reply (81 or 82) finishes with RESULT_OK, as both back paths do, so
 * the opener can reload.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.ZXYYCancelAsnyTask;
import com.jalvivio.jatax.asynctasks.ZXYYGetResultAsnyTask;
import com.jalvivio.jatax.bean.ZXYYResultInfo;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZXYYCodeActivity extends BaseActivity {
	private TextView addressView, dateView, timeView, numberView;
	/**
	 * Format of the begin and end times from the server; dateFormat and timeFormat reformat the
	 * parsed values for display.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private LinearLayout addressLayout;
	private LinearLayout cancelLayout;
	private Button cancelButton;
	private int reservationId;
	private Context context;
	private ZXYYResultInfo resultInfo;
	/**
	 * Day of the slot's end, set by message 101 and compared with todayText to decide whether
	 * cancelling is offered.
	 */
	private String dateText;
	private String todayText;

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 81:
				String text = (String) msg.obj;
				// An empty reply text falls back to the stock success message; otherwise the
				// server's text is shown.
				if (TextUtils.isEmpty(text)) {
					ToastUtil.showToast(context, getString(R.string.zxyy_cancel_success));
				} else {
					ToastUtil.showToast(context, text);
				}
				setResult(RESULT_OK);
				finish();
				break;
			case 82:
				ToastUtil.showToast(context, getString(R.string.zxyy_cancel_fail));
				setResult(RESULT_OK);
				finish();
				break;
			case 101:
				resultInfo = (ZXYYResultInfo) msg.obj;

				try {
					addressView.setText(resultInfo.getAddress());
					// The displayed day is taken from the end time, not the begin time.
					dateText = dateFormat.format(dateTimeFormat.parse(resultInfo.getEndAt()));
					// For a begin of "... 09:00" and an end of "... 10:30", the view shows the day
					// on one line and "09:00~10:30" beneath it.
					timeView.setText(dateText + "\n" + timeFormat.format(dateTimeFormat.parse(resultInfo.getBeginAt()))
							+ "~" + timeFormat.format(dateTimeFormat.parse(resultInfo.getEndAt())));
					numberView.setText(String.valueOf(resultInfo.getRecordId()));
					Date beginDate = dateTimeFormat.parse(resultInfo.getBeginAt());
					// 1000*60*60*24 is 86,400,000 ms, which fits in an int, so this gives the same
					// clock time one calendar day before the start.
					Date dayBefore = new Date(beginDate.getTime() - (1000 * 60 * 60 * 24));
					AppLog.info(tag, "time:" + dayBefore);
					dateView.setText(dateFormat.format(dayBefore));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					Date endDate = dateTimeFormat.parse(resultInfo.getEndAt());// 预约时间段
					// Formatting the current time and parsing it back drops seconds, so it is
					// compared with endDate at minute precision.
					Date currentTime = dateTimeFormat.parse(dateTimeFormat.format(new Date()));// 当前系统时间
					todayText = dateFormat.format(new Date());
					// With an end of 10:30 on a later day the row is shown; with an end later
					// today it is hidden, because dateText equals todayText.
					if (endDate.after(currentTime) && !todayText.equals(dateText)) {// 可以取消
						cancelLayout.setVisibility(View.VISIBLE);
					} else {
						cancelLayout.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jhyy_result);
		context = this;
		setTitleText(getResources().getStringArray(R.array.bsfw_module)[0]);
		// The id sent to the result task is read from AppState's getCounselingId.
		reservationId = AppState.getInstance().getCounselingId();
		addressView = (TextView) findViewById(R.id.yy_address);
		dateView = (TextView) findViewById(R.id.jhyy_Date);
		timeView = (TextView) findViewById(R.id.jhyy_Date_time);
		numberView = (TextView) findViewById(R.id.jhyy_number);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		cancelLayout = (LinearLayout) findViewById(R.id.linearLayout_cancle);
		addressLayout.setVisibility(View.VISIBLE);
		cancelButton = (Button) findViewById(R.id.button_cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZXYYCancelAsnyTask task = new ZXYYCancelAsnyTask(context, handler);
				// Cancels by the showing id of the loaded result, which is a different value from
				// reservationId.
				task.execute(String.valueOf(resultInfo.getShowingId()));
			}
		});
		ZXYYGetResultAsnyTask task = new ZXYYGetResultAsnyTask(context, handler);
		task.execute(reservationId);
	}

	@Override
	public void onBackPressed() {

		// Returns RESULT_OK even without a cancel, so ZXYYActivity reloads its list whenever this
		// screen closes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void clickBackBtn(View v) {

		setResult(RESULT_OK);
		finish();
	}
}
