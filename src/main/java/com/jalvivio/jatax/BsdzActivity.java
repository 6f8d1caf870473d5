/*
 * Lists tax office addresses. In onCreate, BSDZAsnyTask is started once with no arguments and
 * given the handler. On that handler, 28 fills the list shared with the adapter and 29 shows a
 * failure toast.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.BsdzListAdapter;
import com.jalvivio.jatax.asynctasks.BSDZAsnyTask;
import com.jalvivio.jatax.bean.BSDZInfoBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 办税地址
 */
public class BsdzActivity extends BaseActivity {
	private Context context;
	private ListView listView;
	private TextView emptyView;
	private BsdzListAdapter adapter;

	private List<BSDZInfoBean> stations = new ArrayList<BSDZInfoBean>();

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			case 28: // 获取成功
				// Unchecked cast: the success message must carry a List<BSDZInfoBean>. An empty
				// result shows the no_result view instead of refreshing the adapter.
				stations.addAll((List<BSDZInfoBean>) msg.obj);
				if (stations.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 29: // 获取失败
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsdz);
		context = this;
		// The title is index 5 of the ssxx_module array, so that array needs at least six entries.
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[5]);
		emptyView = (TextView) findViewById(R.id.no_result);
		listView = (ListView) findViewById(R.id.bsdz_listview);
		adapter = new BsdzListAdapter(context, stations);
		listView.setAdapter(adapter);
		// Started only after the adapter is attached, so a reply always has a list to update.
		new BSDZAsnyTask(context, handler).execute();
	}
}
