/*
 * Requests an SMS code through the promoteSms API with two parameters on a worker thread and tells
 * the Handler whether it worked. A cancelable waiting dialog shows from onPreExecute until
 * onPostExecute or onCancelled. The server reply is parsed only to detect an OwnException. The
 * Bundle is empty on success, or holds statuscode and msg on failure.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.view.LoadingDialog;

public class GetUpgradeSmsCodeTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GetUpgradeSmsCodeTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	
	public GetUpgradeSmsCodeTask(Context context, Handler handler) {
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
			// Two params are forwarded in order; with fewer, the array access throws outside the
			// OwnException catch.
			String res = new TaxApiClient(context).promoteSms(params[0],params[1]);
			AppLog.info(TAG, "json:" + res);
			// The parsed value is dropped; only an exception from this call changes the outcome.
			ResponseParser.getInstance().parseResultString(res);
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
		Message msg;
		// Any status code yields what 49 with a message. When msg is null or empty, the
		// login_get_yanzhengma_fail text is used instead.
		if (result.containsKey("statuscode")) {
			msg = new Message();
			msg.what = 49;
			msg.obj = TextUtils.isEmpty(result.getString("msg")) ? context
					.getString(R.string.login_get_yanzhengma_fail) : result.getString("msg");
			handler.sendMessage(msg);
		} else {
			// what 48 with no obj signals success.
			handler.sendEmptyMessage(48);
		}
	}

	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	protected void onCancelled() {
		super.onCancelled();
		stopProgressDialog();
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_waiting));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	/**
	 * Dismissing then nulling lets a later start rebuild the dialog and keeps repeated stops
	 * harmless.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
