/*
 * Displays one record passed in by GrfcjyQueryListActivity (its estate address, creation date,
 * type and success content) under the same title as the list.
 */
package com.jalvivio.jatax;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvivio.jatax.bean.GRFCJYQueryInfoBean;

public class GrfcjyResultActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grfcjy_result);
		
		bindViews();
	}

	public void bindViews() {
		String title = getResources().getStringArray(R.array.bsfw_module)[2];
		setTitleText(title);
		
		// The record comes from the "bean" extra that the list screen sets when a passed-status
		// row is tapped. Each field goes into its own TextView.
		GRFCJYQueryInfoBean grfcjy = (GRFCJYQueryInfoBean) getIntent()
				.getSerializableExtra("bean");
		TextView text = (TextView) findViewById(R.id.grfcjy_result_tv_addr);
		text.setText(grfcjy.getEstateAddress());
		
		text = (TextView) findViewById(R.id.grfcjy_result_tv_date);
		text.setText(grfcjy.getCreateAt());
		
		text = (TextView) findViewById(R.id.grfcjy_result_tv_type);
		text.setText(grfcjy.getType());
		
		text = (TextView) findViewById(R.id.grfcjy_result_tv_content);
		text.setText(grfcjy.getSuccessContent());
	}
}
