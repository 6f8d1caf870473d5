/*
 * Queries a list of applications with two parameters in the background and hands the parsed list
 * to the Handler. The loading dialog is cancelable by the user and is shown in onPreExecute. It is
 * dismissed in onPostExecute or onCancelled. doInBackground keeps the parsed list in a field and
 * returns a Bundle. That Bundle is empty on success, or holds statuscode and msg after an
 * OwnException.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.bean.GRFCJYQueryInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.view.LoadingDialog;

public class GRFCJYQueryLISTAsnyTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GRFCJYQueryLISTAsnyTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Set by the parser on the worker thread and sent as obj with what 60 in onPostExecute.
	 */
	private GRFCJYListInfoBean<GRFCJYQueryInfoBean> beans;
	
	public GRFCJYQueryLISTAsnyTask(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		startProgressDialog();
	}
	
	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = new Bundle();
		try {
			// Only params[0] and params[1] are read; fewer than two throws outside the caught
			// OwnException.
			String res = new TaxApiClient(context).queryApplyList(params[0],params[1]);
			AppLog.info(TAG, "json:" + res);
			beans = ResponseParser.getInstance().parseGrfcjyQueryList(res);
		} catch (OwnException e) {
			e.printStackTrace();
			bundle.putInt("statuscode", e.getErrorCode());
			bundle.putString("msg", e.getMessage());
		}
		return bundle;
	}
	
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		stopProgressDialog();
		Message msg;
		if (result.containsKey("statuscode")) {
			int code = result.getInt("statuscode");
			msg = new Message();
			// Codes 1 to 999 give what 999 with the code in arg1; any other code, e.g. 0 or 1200,
			// gives what 61. The exception message is obj either way.
			if (code > 0 && code < 1000) {
				msg.what = 999;
				msg.arg1 = code;
			} else {
				msg.what = 61;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		} else {
			msg = new Message();
			msg.obj = beans;
			msg.what = 60;
			handler.sendMessage(msg);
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
			progressDialog.setMessage(context.getString(R.string.dialog_quering));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	/**
	 * Setting the field to null makes repeated stops safe and forces the next start to build a new
	 * dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
