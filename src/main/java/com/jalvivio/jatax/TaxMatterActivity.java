/*
 * Shows one tax matter record, read from the "bean" intent extra, with one TextView for each field
 * of TaxMattersBean. TaxMatterQueryActivity puts that extra in place after a successful query. The
 * title uses entry 4 of the ssxx_module array, the same entry the query screen uses.
 */
package com.jalvivio.jatax;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvivio.jatax.bean.TaxMattersBean;

/**
 * 税收事项
 *
 */
public class TaxMatterActivity extends BaseActivity{
	
	private TaxMattersBean bean;
	private TextView invoiceNoView;
	private TextView taxPayerNameView;
	private TextView acceptByTheWayView;
	private TextView revenueRegisterIdView;
	private TextView applyTimeView;
	private TextView mattersView;
	private TextView subordinateBranchView;
	private TextView statusView;
	private TextView replyTimeView;
	private TextView replyDescView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matter);
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[4]);
		initViews();
	}
	
	private void initViews(){
		// Null when the screen is started without the extra; the views then keep the text from the
		// layout, since no setText runs.
		bean = (TaxMattersBean) getIntent().getSerializableExtra("bean");
		invoiceNoView = (TextView) findViewById(R.id.tv_invoiceNo);
		taxPayerNameView = (TextView) findViewById(R.id.tv_taxPayerName);
		acceptByTheWayView = (TextView) findViewById(R.id.tv_acceptByTheWay);
		revenueRegisterIdView = (TextView) findViewById(R.id.tv_revenueRegisterId);
		applyTimeView = (TextView) findViewById(R.id.tv_applyTime);
		mattersView = (TextView) findViewById(R.id.tv_matters);
		subordinateBranchView = (TextView) findViewById(R.id.tv_subordinateBranch);
		statusView = (TextView) findViewById(R.id.tv_status);
		replyTimeView = (TextView) findViewById(R.id.tv_replyTime);
		replyDescView = (TextView) findViewById(R.id.tv_replyDesc);
		
		if(bean!=null){
			invoiceNoView.setText(bean.getInvoiceNo());
			taxPayerNameView.setText(bean.getTaxPayerName());
			acceptByTheWayView.setText(bean.getAcceptByTheWay());
			revenueRegisterIdView.setText(bean.getRevenueRegisterId());
			applyTimeView.setText(bean.getApplyTime());
			mattersView.setText(bean.getMatters());
			subordinateBranchView.setText(bean.getSubordinateBranch());
			statusView.setText(bean.getStatus());
			replyTimeView.setText(bean.getReplyTime());
			replyDescView.setText(bean.getReplyDesc());
		}
	}
}
