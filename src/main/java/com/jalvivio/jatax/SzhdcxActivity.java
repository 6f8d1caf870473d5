/*
 * Loads query results with SZHDCXAsynTask and lists them through SzhdcxAdapter, which is given the
 * results list in initViews. Message 18 appends the rows and either refreshes the list or shows
 * the empty view. Message 19 shows the failure and closes the screen.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.SzhdcxAdapter;
import com.jalvivio.jatax.asynctasks.SZHDCXAsynTask;
import com.jalvivio.jatax.bean.SZHDCXBeans;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SzhdcxActivity extends BaseActivity {

	private Context context;
	private List<SZHDCXBeans> results = new ArrayList<SZHDCXBeans>();
	private TextView emptyView;
	private ListView listView;
	private SzhdcxAdapter adapter;

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			// Messages consumed by the base handling stop here, before the codes below.
			if(handleCommonMessage(msg, handler))
				return;
			switch (msg.what) {

			case 18:
				results.addAll((List<SZHDCXBeans>) msg.obj);
				// Checked after appending, so the no-result text appears only when nothing has
				// been listed at all.
				if(results.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;

			case 19:
				ToastUtil.showToast(context, getString(R.string.get_fail)+ msg.obj);
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szhdcx);
		initViews();
		new SZHDCXAsynTask(this,handler).execute();
	}

	public void initViews() {
		context = this;
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[7]);
		emptyView = (TextView) findViewById(R.id.no_result);
		listView = (ListView) findViewById(R.id.szhdcx_listview);
		adapter = new SzhdcxAdapter(context,results);
		listView.setAdapter(adapter);
	}
}
