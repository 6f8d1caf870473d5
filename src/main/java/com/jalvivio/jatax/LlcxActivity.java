/*
 * Fetches one traffic list when the screen is created and shows it through an adapter bound to a
 * shared list. Message 75 delivers the data: it appends the lines and shows the update time, or
 * shows the empty view when there are no lines. Message 76 shows a failure toast.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.adapter.LlcxAdapter;
import com.jalvivio.jatax.asynctasks.LLCXAsynTask;
import com.jalvivio.jatax.bean.LLCXInfoBeans;
import com.jalvivio.jatax.bean.LLCXLISTBean;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量查询
 * 
 */
public class LlcxActivity extends BaseActivity {

	private ListView listView;
	private LlcxAdapter adapter;
	/**
	 * The adapter holds this same list, so rows are appended in place and then shown with
	 * notifyDataSetChanged.
	 */
	private List<LLCXInfoBeans> items = new ArrayList<LLCXInfoBeans>();
	private Context context;
	private TextView emptyView,updateTimeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_llcx);
		initViews();
		new LLCXAsynTask(this, handler).execute();
	}

	public void initViews() {
		context = this;
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[2]);
		listView = (ListView) findViewById(R.id.llcx_listview);
		emptyView = (TextView)findViewById(R.id.no_result);
		updateTimeView = (TextView)findViewById(R.id.llcx_updatetime);
		emptyView.setText(getString(R.string.llcx_nowait));
		adapter = new LlcxAdapter(context, items);
		listView.setAdapter(adapter);
	}

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				case 75:
					LLCXLISTBean llcxListBean = (LLCXLISTBean) msg.obj;
					// A null bean, a null line list or an empty line list shows the empty view and
					// leaves items unchanged.
					if (llcxListBean==null||llcxListBean.getLine()==null||llcxListBean.getLine().isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					}else{
						updateTimeView.setText(llcxListBean.getCurrent());
						// Appends rather than replaces; only one request is made per onCreate.
						items.addAll(llcxListBean.getLine());
					}
					adapter.notifyDataSetChanged();
					break;
				case 76:
					ToastUtil.showToast(context,
							getString(R.string.get_fail) + msg.obj);
					break;
				default:
					break;
				}
			}

		}

	};

}
