/*
 * Shows a grid of categories fetched in the background by SSZCTypeAsynTask. Code 34 appends them
 * to the list the adapter shares and redraws the grid; code 35 shows the failure text. Tapping a
 * cell opens ArticleListActivity with that cell's id and name, and the search button opens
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
import com.jalvivio.jatax.asynctasks.SSZCTypeAsynTask;
import com.jalvivio.jatax.bean.SSZCTypeBean;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SSZCActivity extends BaseActivity {
	private GridView gridView;
	private SszcTypeAdapter adapter;
	/**
	 * Field initializers run in the constructor, where this is already the activity, so context is
	 * set before onCreate.
	 */
	private Context context = this;
	private List<SSZCTypeBean> typeList = new ArrayList<SSZCTypeBean>();

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				case 34:
					// The new items are appended, not swapped in, because the adapter holds this
					// same typeList object.
					List<SSZCTypeBean> list = (List<SSZCTypeBean>) msg.obj;
					typeList.addAll(list);
					adapter.notifyDataSetChanged();
					break;
				case 35:
					ToastUtil.showToast(context,
							getString(R.string.get_fail) + msg.obj);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sszc);
		setupSearchButton();
		String moduleTitle = getResources().getStringArray(R.array.sfxc_module)[1];
		setTitleText(moduleTitle);
		gridView = (GridView) findViewById(R.id.sszc_gr);
		adapter = new SszcTypeAdapter(context, typeList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, ArticleListActivity.class);
				intent.putExtra("aid", "sszc");
				// position is looked up in typeList, the list the adapter was given; the id is
				// sent as a String by appending "".
				intent.putExtra("type", typeList.get(position).getId() + "");
				intent.putExtra("title", typeList.get(position).getClassifyName());
				startActivity(intent);
			}
		});
		// The result reaches the handler later, so the grid starts empty and fills when code 34
		// arrives.
		new SSZCTypeAsynTask(context, handler).execute();
		adapter.notifyDataSetChanged();
	}

	private void setupSearchButton() {
		setSearchButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(context, SearchActivity.class);
			}
		});
	}
}
