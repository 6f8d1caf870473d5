/*
 * Entry screen for this module: the title comes from the third entry of the module-name array, and
 * two tappable rows open the add form or the query list.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivio.jatax.util.IntentUtil;

public class GrfcjyMainActivity extends BaseActivity implements
		OnClickListener {

	private Context context;
	private LinearLayout addLayout;
	private LinearLayout searchLayout;
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grfcjy_main);
		initViews();
	}

	public void initViews() {
		context = GrfcjyMainActivity.this;
		setTitleText(getResources().getStringArray(R.array.bsfw_module)[2]);

		addLayout = (LinearLayout) findViewById(R.id.grfcjy_add_lin);
		searchLayout = (LinearLayout) findViewById(R.id.grfcjy_search_lin);
		contentText = (TextView) findViewById(R.id.grfcjy_content_tv);

		addLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	/**
	 * Every message code falls to the default branch, so messages sent here are dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Starts the next screen from the id of the tapped row; any other view is ignored.
		switch (v.getId()) {
		case R.id.grfcjy_add_lin:
			IntentUtil.startActivity(context, GrfcjyAddActivity.class);
			break;
		case R.id.grfcjy_search_lin:
			IntentUtil.startActivity(context, GrfcjyQueryListActivity.class);
			break;
		default:
			break;
		}
	}
}
