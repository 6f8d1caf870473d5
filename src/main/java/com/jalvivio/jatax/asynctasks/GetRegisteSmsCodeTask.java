/*
 * Requests a registration SMS code from the server for the single value in params[0] and reports
 * the result to the Handler. The reply is logged and run through the parser. Only whether an
 * OwnException is thrown matters; the parsed value is not kept. onPreExecute shows a cancelable
 * waiting dialog, and onPostExecute hides it before sending the outcome.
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

/**
 * 从服务器获取注册进行短信验证请求的实现
 * 
 * Uses the same what values as the other SMS code tasks, 48 for success and 49 for failure, so
 * one handler can serve them.
 * */

public class GetRegisteSmsCodeTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GetRegisteSmsCodeTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	
	public GetRegisteSmsCodeTask(Context context, Handler handler) {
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
			// Only params[0] is read, so one param is enough.
			String res = new TaxApiClient(context).sendRegistSms(params[0]);
			AppLog.info(TAG, "json:" + res);
			// The result is discarded; a thrown OwnException turns into statuscode and msg in the
			// Bundle.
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
		// Every status code is treated alike, with no range check on its value. A null or empty
		// msg is replaced by the login_get_yanzhengma_fail string before sending.
		if (result.containsKey("statuscode")) {
			msg = new Message();
			msg.what = 49;
			msg.obj = TextUtils.isEmpty(result.getString("msg")) ? context
					.getString(R.string.login_get_yanzhengma_fail) : result.getString("msg");
			handler.sendMessage(msg);
		} else {
			// Success sends an empty message, so the handler gets no obj.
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
	 * Clearing the reference after dismiss makes the second of onCancelled and onPostExecute
	 * harmless if both run.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
