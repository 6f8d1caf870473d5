/*
 * Shows an invoice query result passed in under "bean": a title, plus up to four tips in fixed
 * rows.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvivio.jatax.bean.InvoiceResultBean;

/**
 * 发票查询结果
 * 
 */
public class InvoiceQueryResultActivity extends BaseActivity {

	private Context context;
	private TextView titleView, tipView1, tipView2, tipView3, tipView4;
	private InvoiceResultBean result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_result);
		initViews();
	}

	private void initViews() {
		context = this;
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[3]);
		titleView = (TextView) findViewById(R.id.tv_query_result);
		tipView1 = (TextView) findViewById(R.id.tv_query_content_1);
		tipView2 = (TextView) findViewById(R.id.tv_query_content_2);
		tipView3 = (TextView) findViewById(R.id.tv_query_content_3);
		tipView4 = (TextView) findViewById(R.id.tv_query_content_4);
		// The bean must be present and hold at least two tips, because get(0) and get(1) below run
		// unconditionally.
		result = (InvoiceResultBean) getIntent().getSerializableExtra("bean");
		titleView.setText(result.getTitle());
		tipView1.setText(result.getTips().get(0));
		tipView2.setText(result.getTips().get(1));

		// A row with no tip of its own (two or three tips) is blanked.
		if (result.getTips().size() > 2) {
			tipView3.setText(result.getTips().get(2));
			// The fourth row gets text only when there are four or more tips.
			tipView4.setText(result.getTips().size() > 3 ? result.getTips().get(3) : "");
		} else {
			tipView3.setText("");
			tipView4.setText("");
		}
	}

}
