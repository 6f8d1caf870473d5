/*
 * Asks the server to send an SMS verification code using two parameters, and reports only success
 * or failure to the Handler. The server reply is logged and parsed, but the parsed value is
 * discarded. Only whether parsing or the call throws OwnException decides the outcome. A
 * cancelable waiting dialog is shown in onPreExecute and hidden in onPostExecute or onCancelled.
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
 * 从服务器获取修改密码进行短信验证请求的实现
 * 
 * */

public class GetAmendPadSmsCodeTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GetAmendPadSmsCodeTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	
	public GetAmendPadSmsCodeTask(Context context, Handler handler) {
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
			// The caller must pass two params, forwarded in order to the client method.
			String res = new TaxApiClient(context).sendUpdatePwdSms(params[0], params[1]);
			AppLog.info(TAG, "json:" + res);
			// The return value is ignored; an OwnException thrown here fills the Bundle and marks
			// failure.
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
		// Any status code, whatever its value, becomes what 49; there is no 1 to 999 split here.
		// An empty or null message falls back to the login_get_yanzhengma_fail string, since
		// TextUtils.isEmpty treats null as empty.
		if (result.containsKey("statuscode")) {
			msg = new Message();
			msg.what = 49;
			msg.obj = TextUtils.isEmpty(result.getString("msg")) ? context
					.getString(R.string.login_get_yanzhengma_fail) : result.getString("msg");
			handler.sendMessage(msg);
		} else {
			// Success carries no payload, only what 48.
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
	 * Nulling after dismiss keeps a second call, from onCancelled or onPostExecute, from
	 * dismissing again.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
