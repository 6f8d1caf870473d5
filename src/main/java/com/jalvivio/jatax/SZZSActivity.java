/*
 * Shows a grid of topic types fetched by SZZSTypeAsynTask and opens SZZSSubTypeActivity for the
 * tapped one. The types list starts empty, is handed to SszcTypeAdapter, and is filled by the
 * handler when the fetch succeeds. A tap reads the same list by grid position and passes the
 * type's id as a string and its classify name as the title. The title-bar search button opens
 * SearchActivity.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvivio.jatax.adapter.SszcTypeAdapter;
import com.jalvivio.jatax.asynctasks.SZZSTypeAsynTask;
import com.jalvivio.jatax.bean.SSZCTypeBean;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SZZSActivity extends BaseActivity {

	private Context context = this;

	private GridView gridView;
	private SszcTypeAdapter adapter;
	/**
	 * Shared by the adapter and the click listener, so grid position i is types.get(i).
	 */
	private List<SSZCTypeBean> types = new ArrayList<SSZCTypeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szzs);

		setTitleText(getResources().getStringArray(R.array.sfxc_module)[0]);
		initSearchButton();

		gridView = (GridView) findViewById(R.id.szzs_gr);
		adapter = new SszcTypeAdapter(context, types);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SZZSSubTypeActivity.class);
				intent.putExtra("type", types.get(position).getId()+"");
				intent.putExtra("title", types.get(position).getClassifyName());
				startActivity(intent);
			}
		});

		new SZZSTypeAsynTask(context, handler).execute();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 按钮点击弹出搜索界面
	 */
	private void initSearchButton()
	{
		setSearchButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(context, SearchActivity.class);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			// 获取成功
			case 34:
				// Each success appends the received list to what is already there, and nothing
				// here clears it.
				types.addAll((List<SSZCTypeBean>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			// 获取失败
			case 35:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				break;
			default:
				break;
			}
		}

	};
}
