/*
 * Queries tax matters in the background and delivers the parsed TaxMattersBean to a Handler. The
 * dialog, the Bundle error flag and the message routing follow the same pattern as the sibling
 * tasks, with 103 for success and 104 or 999 for failure.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.TaxMattersBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 事项查询send
 */
public class TaxMatterAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "TaxMatterAsnyTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Set on the worker thread and read in onPostExecute; null if the query fails.
	 */
	private TaxMattersBean bean;

	public TaxMatterAsnyTask(Context context,Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startProgressDialog();
	}
	@Override
	protected Bundle doInBackground(String... params) {
		// Stays empty on success; only the catch block adds the status code and message that
		// onPostExecute checks.
		Bundle bundle = new Bundle();
		try {
			// Needs at least two params: registration number, then writ number (the API's invoiceNo).
			String json = new TaxApiClient(context).queryTaxMatters(params[1],params[0]);
			AppLog.info(TAG, "json:" + json);
			bean = ResponseParser.getInstance().parseTaxMatters(json);
		} catch (OwnException e) {
			e.printStackTrace();
			bundle.putInt("statuscode", e.getErrorCode());
			bundle.putString("msg", e.getMessage());
		}
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		stopProgressDialog();
		if(result.containsKey("statuscode"))
		{
			int err = result.getInt("statuscode");
			Message msg=new Message();
			// For example, error code 500 yields what 999 with arg1 500, while 2001 yields what
			// 104; in both cases obj holds the exception message.
			if(err>0&&err<1000)
			{
				msg.what= 999;
				msg.arg1=err;
			}else
				msg.what= 104;
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else
		{
			Message message = new Message();
			message.what = 103;
			message.obj = bean;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask skips onPostExecute for a cancelled task, so only the dialog is closed and the
		// handler hears nothing.
		super.onCancelled();
		stopProgressDialog();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_quering));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}
}
