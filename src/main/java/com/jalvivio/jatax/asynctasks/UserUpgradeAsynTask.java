/*
 * Sends an enterprise upgrade request with three string parameters and reports the server's result
 * text to a Handler. Success sends what 69 with the parsed result body string, and failure sends
 * 70 or 999. The loading dialog uses the dialog_dealing string rather than the query one.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

public class UserUpgradeAsynTask extends AsyncTask<String, Object, Bundle> {
	private static final String TAG = "UserUpgradeAsynTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Result body extracted by the parser; written on the worker thread and sent as obj on
	 * success.
	 */
	private String resMsg;

	public UserUpgradeAsynTask(Context context,Handler handler) {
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
		Bundle bundle = new Bundle();
		try {
			// Requires at least three parameters, passed to the API in order.
			String json = new TaxApiClient(context).upgradeEnterprise(params[0], params[1], params[2]);
			AppLog.info(TAG, "json:" + json);
			resMsg = ResponseParser.getInstance().parseResultBody(json);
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
			if(err>0&&err<1000)
			{
				msg.what= 999;
				msg.arg1=err;
			}else
				msg.what= 70;
			// This runs after the branch, so arg1 carries the status code for both what values,
			// not only for 999.
			msg.arg1 = result.getInt("statuscode");
			// Bundle.get returns the stored value as an Object, which here is the String put by
			// the catch block.
			msg.obj = result.get("msg");
			handler.sendMessage(msg);
		}else
		{
			Message message = new Message();
			message.what = 69;
			message.obj = resMsg;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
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
			progressDialog.setMessage(context.getString(R.string.dialog_dealing));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}
}
