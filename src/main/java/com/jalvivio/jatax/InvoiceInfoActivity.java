/*
 * Collects an invoice code, invoice number, tax number and captcha text, checks each field's
 * length in turn, and starts an invoice query task with the four values. Results and captcha
 * images come back as messages to one Handler. Messages 107 and 108 carry the captcha image or a
 * failure, and 105 and 106 carry the query result or a failure. A new captcha is fetched on start,
 * when the image or the re-get text is tapped, and after each successful query. Each of the first
 * three fields has a delete icon that shows only while the field holds text.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.GetImageCodeAsnyTask;
import com.jalvivio.jatax.asynctasks.InvoiceInfoTask;
import com.jalvivio.jatax.bean.InvoiceResultBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 发票信息查询界面
 */
public class InvoiceInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private EditText invoiceCodeInput, invoiceNumberInput,
			taxNumberInput, imageCodeInput;
	private ImageView captchaImage,invoiceCodeDelete,invoiceNumberDelete,taxNumberDelete;
	private Button queryButton;
	/**
	 * Filled with trimmed field text on each query tap; a delete icon sets its matching field back
	 * to "".
	 */
	private String invoiceCode, invoiceNumber, taxNumber, imageCode;
	private Bitmap captchaBitmap;
	private InvoiceResultBean result;
	private TextView reGetImageText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_query);
		initViews();
		// initViews must run before this line because it sets context, which the task receives.
		new GetImageCodeAsnyTask(context, handler).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_query:
			invoiceCode = invoiceCodeInput.getText().toString().trim();
			invoiceNumber = invoiceNumberInput.getText().toString().trim();
			taxNumber = taxNumberInput.getText().toString().trim();
			imageCode = imageCodeInput.getText().toString().trim();
			// Checks run in order, and only the first failure shows a toast before returning. The
			// invoice code must be 10 to 12 characters: 11 passes, and 9 or 13 fail.
			if (TextUtils.isEmpty(invoiceCode) || invoiceCode.length() > 12
					|| invoiceCode.length() < 10) {
				ToastUtil.showToast(context, getString(R.string.invoice_code));
				return;
			}
			// The invoice number must be exactly 8 characters after trimming.
			if (TextUtils.isEmpty(invoiceNumber) || invoiceNumber.length() != 8) {
				ToastUtil.showToast(context,
						getString(R.string.invoice_numbers));
				return;
			}
			// The tax number is only checked for being non-empty; no length rule applies.
			if (TextUtils.isEmpty(taxNumber)) {
				ToastUtil
						.showToast(context, getString(R.string.invoice_tax_number));
				return;
			}

			// The length filter set in initViews caps input at 4, so in practice a shorter code is
			// what fails here.
			if (TextUtils.isEmpty(imageCode) || imageCode.length() != 4) {
				ToastUtil.showToast(context, getString(R.string.invoice_iamge_code));
				return;
			}
			// The task receives the four values in this order: code, number, tax number, captcha
			// text.
			new InvoiceInfoTask(context, handler).execute(invoiceCode,
					invoiceNumber, taxNumber, imageCode);
			break;
		case R.id.invoice_code_delete:
			// Setting empty text fires the field's afterTextChanged, which hides this delete icon.
			invoiceCodeInput.setText("");
			invoiceCode="";
			break;

		case R.id.invoice_number_delete:
			invoiceNumberInput.setText("");
			invoiceNumber="";
			break;

		case R.id.tax_number_delete:
			taxNumberInput.setText("");
			taxNumber="";
			break;
			
		default:
			break;
		}

	}

	private void initViews() {
		context = this;
		setTitleText(getResources().getStringArray(R.array.ssxx_module)[3]);
		invoiceCodeInput = (EditText) findViewById(R.id.ed_invoice_code);
		invoiceNumberInput = (EditText) findViewById(R.id.ed_invoice_number);
		taxNumberInput = (EditText) findViewById(R.id.ed_invoice_tax_number);
		imageCodeInput = (EditText) findViewById(R.id.image_code);
		reGetImageText = (TextView)findViewById(R.id.textView_reGet_image);
		
		// Stops the captcha field from taking more than 4 characters, matching the exact-length
		// check in onClick.
		imageCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });
		captchaImage = (ImageView) findViewById(R.id.invoice_image);
		invoiceCodeDelete = (ImageView) findViewById(R.id.invoice_code_delete);
		invoiceNumberDelete = (ImageView) findViewById(R.id.invoice_number_delete);
		taxNumberDelete = (ImageView) findViewById(R.id.tax_number_delete);
		
		queryButton = (Button) findViewById(R.id.button_query);
		queryButton.setOnClickListener(this);
		invoiceCodeDelete.setOnClickListener(this);
		invoiceNumberDelete.setOnClickListener(this);
		taxNumberDelete.setOnClickListener(this);
		
		// Tapping the captcha image fetches a new one; the reply arrives as message 107 or 108.
		captchaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetImageCodeAsnyTask(context, handler).execute();
			}
		});
		
		reGetImageText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetImageCodeAsnyTask(context, handler).execute();
			}
		});
		invoiceCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The icon is hidden for empty text and shown otherwise, so it is visible only
				// when there is something to clear.
				if(TextUtils.isEmpty(s.toString())){
					invoiceCodeDelete.setVisibility(View.GONE);
				}else{
					invoiceCodeDelete.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		invoiceNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					invoiceNumberDelete.setVisibility(View.GONE);
				}else{
					invoiceNumberDelete.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		taxNumberInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					taxNumberDelete.setVisibility(View.GONE);
				}else{
					taxNumberDelete.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}

	/**
	 * Messages that handleCommonMessage does not consume, so that it returns false, reach the
	 * switch below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				case 107:
					captchaBitmap = (Bitmap) msg.obj;
					AppLog.info(tag, "bitmap:" + captchaBitmap);
					// A message 107 with a null bitmap leaves the old image in place and shows the
					// re-get text instead.
					if (captchaBitmap != null) {
						reGetImageText.setVisibility(View.GONE);
						captchaImage.setImageBitmap(captchaBitmap);
					} else {
						reGetImageText.setVisibility(View.VISIBLE);
					}
					break;

				case 108:
					// On captcha failure the re-get text is shown, and msg.obj is appended to the
					// failure text in the toast.
					reGetImageText.setVisibility(View.VISIBLE);
					ToastUtil.showToast(context,
							getString(R.string.get_fail) + msg.obj);
					break;

				case 105:
					result = (InvoiceResultBean) msg.obj;
					Intent intent = new Intent(context,
							InvoiceQueryResultActivity.class);
					// The result is passed under "bean", the key InvoiceQueryResultActivity reads
					// back.
					intent.putExtra("bean", result);
					startActivity(intent);
					// The captcha just entered has been used, so a fresh one is fetched for the
					// next query.
					new GetImageCodeAsnyTask(context, handler).execute();
					break;

				case 106:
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
