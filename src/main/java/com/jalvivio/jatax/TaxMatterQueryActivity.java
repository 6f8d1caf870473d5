/*
 * Takes a taxpayer number and a document number, checks that both are filled, and runs
 * TaxMatterAsnyTask with them. A successful reply, message 103, carries a TaxMattersBean that is
 * passed as the "bean" extra to TaxMatterActivity. Message 104 shows its payload as a toast. Each
 * input has a clear icon, and a TextWatcher keeps the icon's visibility in step with whether the
 * field has text.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvivio.jatax.asynctasks.TaxMatterAsnyTask;
import com.jalvivio.jatax.bean.TaxMattersBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 税收事项查询
 *
 */
public class TaxMatterQueryActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;

	private EditText taxNumberInput, writNumberInput;
	private Button searchButton;
	private TaxMattersBean bean;
	/**
	 * Re-read from the inputs on each search, so the resets in the clear cases do not affect the
	 * query.
	 */
	private String taxNumber, writNumber;
	private ImageView taxNumberDelete, writNumberDelete;
	
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case 103:
				bean = (TaxMattersBean) msg.obj;
				AppLog.info(tag, "beans:"+bean);
				Intent intent = new Intent(context,TaxMatterActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				break;
			case 104:
				// Concatenating with "" turns the payload into text, so a null payload shows as
				// "null".
				ToastUtil.showToast(context, ""+msg.obj);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matter_query);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tax_number_delete:
			// Setting empty text also triggers afterTextChanged, which hides this clear icon.
			taxNumberInput.setText("");
			taxNumber = "";
			break;
		case R.id.writ_number_delete:
			writNumberInput.setText("");
			writNumber = "";
			break;
			
		case R.id.sssx_search_bt:
			// The trimmed values are checked in this order, so with both empty only the
			// taxpayer-number message appears; input made only of whitespace counts as empty.
			taxNumber = taxNumberInput.getText().toString().trim();
			writNumber = writNumberInput.getText().toString().trim();
			if (TextUtils.isEmpty(taxNumber)) {
				ToastUtil.showToast(context,
						getString(R.string.nsrsbh_cantbe_null));
				return;
			}
			if (TextUtils.isEmpty(writNumber)) {
				ToastUtil.showToast(context,
						getString(R.string.writ_cantbe_null));
				return;
			}
			// The task receives the taxpayer number first, then the document number.
			new TaxMatterAsnyTask(context, handler).execute(taxNumber,writNumber);
			break;
		}
	}
	
	private void initViews(){
		context = this;
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[4]);
		taxNumberInput = (EditText) findViewById(R.id.swdj_number);
		writNumberInput = (EditText) findViewById(R.id.blws_number);
		searchButton = (Button) findViewById(R.id.sssx_search_bt);

		taxNumberDelete = (ImageView) findViewById(R.id.tax_number_delete);
		writNumberDelete = (ImageView) findViewById(R.id.writ_number_delete);

		searchButton.setOnClickListener(this);
		taxNumberDelete.setOnClickListener(this);
		writNumberDelete.setOnClickListener(this);
		taxNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Until the first edit, the icon keeps its visibility from the layout.
				if(TextUtils.isEmpty(s.toString())) {
					taxNumberDelete.setVisibility(View.GONE);
				} else {
					taxNumberDelete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		writNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())) {
					writNumberDelete.setVisibility(View.GONE);
				} else {
					writNumberDelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
