/*
 * Shows a list of property records loaded in the background. onCreate builds the list view around
 * an adapter, then starts QYJBXXAsynTask, whose result comes back to the handler. Code 16 adds the
 * records to the list the adapter holds and either redraws it or shows the empty-result view. Code
 * 17 shows the failure text and closes the screen.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.PropertyInfoAdapter;
import com.jalvivio.jatax.asynctasks.QYJBXXAsynTask;
import com.jalvivio.jatax.bean.PropertyBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业基本信息
 */
public class QyjbxxInfoActivity extends BaseActivity {

	private ListView listView;
	private PropertyInfoAdapter adapter;
	private Context context;
	/**
	 * The same list object is given to the adapter, so rows are appended here and the adapter is
	 * told to redraw; the list is never replaced.
	 */
	private List<PropertyBean> propertyList = new ArrayList<PropertyBean>();
	private TextView noResultView;
	@SuppressWarnings("unused")
	private int index = 0;

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Messages that handleCommonMessage does not take (it returns false) are matched on
			// msg.what.
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				case 16:
					propertyList.addAll((List<PropertyBean>) msg.obj);
					if (propertyList.isEmpty()) {
						noResultView.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				case 17:
					ToastUtil.showToast(context,
							getString(R.string.get_fail) + msg.obj);
					finish();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qyjbxx);
		initView();
		// initView has to run before the task starts, because the handler writes into adapter and
		// noResultView, which initView sets.
		new QYJBXXAsynTask(QyjbxxInfoActivity.this, handler).execute();
	}

	public void initView() {
		context = this;
		String title = getResources().getStringArray(R.array.ssxx_module)[6];
		setTitleText(title);
		listView = (ListView) findViewById(R.id.qyjbxx_listView);
		noResultView = (TextView) findViewById(R.id.no_result);

		adapter = new PropertyInfoAdapter(context, propertyList);
		listView.setAdapter(adapter);

	}
}
