/*
 * Shows one appointment session's header and its bookable slots. initView reads the
 * ZXYYListInfoBean extra, fills the title, times and address, and stores the reformatted begin
 * date in AppState; onCreate then starts ZXYYDetailAsnyTask with the item's id. Message 46
 * rebuilds the adapter, 44 and 3 open ZXYYCodeActivity for request 291, and 81 sets RESULT_OK and
 * reloads the slots after a cancel; 47, 45 and 82 show failure toasts. Coming back from request
 * 291 with RESULT_OK reloads the slots.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.AppointmentDetailAdapter;
import com.jalvivio.jatax.asynctasks.ZXYYDetailAsnyTask;
import com.jalvivio.jatax.bean.ZXYYDetailInfoBean;
import com.jalvivio.jatax.bean.ZXYYListInfoBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ZXYYListActivity extends BaseActivity {
	private TextView titleView, startTimeView, endTimeView, addressView;
	private ListView detailListView;
	/**
	 * Refilled in place on every load, so its contents always reflect the latest reply.
	 */
	private List<ZXYYDetailInfoBean> detailList = new ArrayList<ZXYYDetailInfoBean>();
	private ZXYYListInfoBean listInfo;
	private Context context;
	private AppointmentDetailAdapter adapter;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Passed to the detail task and to each new adapter, so both report here.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			// messages already handled by the base activity
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			case 46:
				// A new adapter is made on each load, so it works out the user's booked slot afresh
				// from the refilled list.
				detailList.clear();
				detailList.addAll((List<ZXYYDetailInfoBean>) msg.obj);
				adapter = new AppointmentDetailAdapter(context, detailList, handler);
				detailListView.setAdapter(adapter);

				break;
			case 47:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			case 44:
			// Messages 44 and 3 take the same branch and open the result screen.
			case 3:
				IntentUtil.startForResult(context, ZXYYCodeActivity.class, 291);
				break;
			case 45:
				ToastUtil.showToast(context, getString(R.string.zxyy_fail) + msg.obj);
				break;
			case 81:
				// Records RESULT_OK and repeats what loadDetail does, using String.valueOf for the
				// same id text.
				setResult(RESULT_OK);
				ZXYYDetailAsnyTask task = new ZXYYDetailAsnyTask(context, handler);
				task.execute(String.valueOf(listInfo.getId()));
				ToastUtil.showToast(context, getString(R.string.zxyy_cancel_success));
				break;
			case 82:
				ToastUtil.showToast(context, getString(R.string.zxyy_cancel_fail) + msg.obj);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxyy_detail);
		// initView must run first because it sets context and listInfo, and loadDetail reads both.
		// Without the list item initView has already said the list failed, and nothing is loaded.
		initView();
		if (listInfo != null) {
			loadDetail();
		}
	}

	private void loadDetail() {
		ZXYYDetailAsnyTask task = new ZXYYDetailAsnyTask(context, handler);
		// Appending "" turns the numeric id into the String argument the task expects.
		task.execute(listInfo.getId() + "");
	}

	public void initView() {
		context = this;
		Intent intent = getIntent();
		// Null when the opener sent no "bean" extra, which onCreate checks before loading.
		listInfo = (ZXYYListInfoBean) intent.getSerializableExtra("bean");
		setTitleText(getResources().getStringArray(R.array.bsfw_module)[0]);
		titleView = (TextView) findViewById(R.id.zxyy_detail_tv_titel);
		startTimeView = (TextView) findViewById(R.id.zxyy_detail_tv_starttime);
		endTimeView = (TextView) findViewById(R.id.zxyy_detail_tv_endtime);
		addressView = (TextView) findViewById(R.id.zxyy_detail_tv_address);
		detailListView = (ListView) findViewById(R.id.zxyy_detail_listview);
		if (listInfo == null) {
			ToastUtil.showToast(context, "获取列表失败!");
		} else {
			try {
				// Stores the begin date, reformatted with dateFormat, as the AppState counselling date.
				// If parsing fails, the date is left unchanged.
				AppState.getInstance().setCounselingDate(dateFormat.format(dateTimeFormat.parse(listInfo.getBeginAt())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			titleView.setText(listInfo.getTitle());
			// The raw begin and end strings are shown as received, unlike the reformatted date
			// stored in AppState.
			startTimeView.setText(listInfo.getBeginAt());
			endTimeView.setText(listInfo.getEndAt());
			addressView.setText(listInfo.getAddress());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ZXYYCodeActivity sets RESULT_OK on each exit path, so returning from it normally reloads
		// the slots.
		if (291 == requestCode) {
			if (RESULT_OK == resultCode) {
				loadDetail();
			}
		}
	}
}
