/*
 * Screen for a maintenance unit: it titles itself from the sixth ssxx_module entry, looks up the
 * name, creation time, phone and address views, makes the phone and address rows clickable, and
 * reads a BSDZInfoBean passed as the "bean" extra.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.jatax.bean.BSDZInfoBean;

/**
 * 维护单位
 * 
 * @ClassName: WhUnitActivity
 */
public class WhUnitActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameView, createTimeView, phoneView, addressView;
	private RelativeLayout tellLayout, addressLayout;
	private Activity activity;
	private BSDZInfoBean bean;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whdw);
		// Stored before initView runs, because initView reads the bean from this intent.
		intent = getIntent();
		initView();
	}

	public void initView() {
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[5]);
		nameView = (TextView) findViewById(R.id.whdw_name);
		createTimeView = (TextView) findViewById(R.id.whdw_tv_createtime);
		phoneView = (TextView) findViewById(R.id.whdw_tv_phone);
		addressView = (TextView) findViewById(R.id.whdw_tv_address);
		tellLayout = (RelativeLayout) findViewById(R.id.layout_tell);
		addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
		// Both rows send clicks to this activity's onClick, which tells them apart by view id.
		tellLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		activity = this;
		bean = (BSDZInfoBean) intent.getSerializableExtra("bean");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

}
