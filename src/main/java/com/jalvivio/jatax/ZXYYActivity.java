/*
 * Lists the user's appointments. onCreate binds the list and empty views and starts
 * ZXYYListAsnyTask, which reports through handler. Message 42 refills resultList and either
 * creates the adapter once or refreshes it, 43 shows a failure toast, 98 opens ZXYYCodeActivity
 * for request 292, and 99 opens ZXYYListActivity for a chosen item. Coming back from request 292
 * with RESULT_OK runs the list load again.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.AppointmentListAdapter;
import com.jalvivio.jatax.asynctasks.ZXYYListAsnyTask;
import com.jalvivio.jatax.bean.ZXYYListInfoBean;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ZXYYActivity extends BaseActivity {
	private ListView listView;
	private Context context;
	/**
	 * The same list object is shared with the adapter and is only cleared and refilled, never
	 * replaced, so notifyDataSetChanged is enough for the adapter to see new rows.
	 */
	private List<ZXYYListInfoBean> resultList = new ArrayList<ZXYYListInfoBean>();
	private AppointmentListAdapter adapter;
	private TextView emptyView;

	/**
	 * Given to both the list task and the adapter, so messages from either one arrive here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// messages already handled by the base activity
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			case 42:
				resultList.clear();
				// msg.obj must be a List of ZXYYListInfoBean; the cast is unchecked, and any other
				// type fails when the elements are used.
				resultList.addAll((List<ZXYYListInfoBean>) msg.obj);
				if (resultList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					// An adapter made by an earlier load still holds this list, now emptied.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					if (adapter == null) {
						adapter = new AppointmentListAdapter(ZXYYActivity.this, resultList, handler);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 43:
				// The message object is appended to the failure text, so the task decides the
				// detail shown.
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			case 98:
				IntentUtil.startForResult(context, ZXYYCodeActivity.class, 292);
				break;
			case 99:
				ZXYYListInfoBean bean = (ZXYYListInfoBean) msg.obj;
				Intent intent = new Intent(context, ZXYYListActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxyy_list);
		context = this;
		listView = (ListView) findViewById(R.id.zxyy_listView);
		emptyView = (TextView) findViewById(R.id.no_result);
		setTitleText(getResources().getStringArray(R.array.bsfw_module)[0]);
		loadList();
	}

	private void loadList() {
		ZXYYListAsnyTask task = new ZXYYListAsnyTask(context, handler);
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ZXYYCodeActivity sets RESULT_OK on back, on its back button and after either cancel
		// reply, so returning from it normally reloads the list.
		if (292 == requestCode) {
			if (RESULT_OK == resultCode) {
				loadList();
			}
		}
	}
}
