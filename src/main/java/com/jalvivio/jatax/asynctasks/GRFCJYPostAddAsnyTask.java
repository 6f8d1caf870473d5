/*
 * Submits six string parameters to the bill-receiving API in the background and passes the parsed
 * result body to the Handler. The dialog appears before the call and is not cancelable. It is
 * hidden in onPostExecute, or in onCancelled if the task is cancelled. The Bundle from
 * doInBackground stays empty on success, and then content holds the parsed body. On OwnException
 * it carries statuscode and msg instead.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.view.LoadingDialog;

public class GRFCJYPostAddAsnyTask extends AsyncTask<String, Object, Bundle>{

	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Set only when parsing succeeds, and then sent as obj with what 52.
	 */
	private String content;
	private static final String TAG = GRFCJYPostAddAsnyTask.class.getSimpleName();
	private Context context;
	
	public GRFCJYPostAddAsnyTask(Context context , Handler handler) {
		this.context =context;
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
			// Needs at least six params, in the order the client method takes them. With fewer,
			// the array access throws, and only OwnException is caught here.
			String res = new TaxApiClient(context).receiveBillsFromUser(params[0],params[1],params[2],
					params[3],params[4],params[5]);
			AppLog.info(TAG, "json:" + res);
			content = ResponseParser.getInstance().parseResultBody(res);
		} catch (OwnException e) {
			e.printStackTrace();
			bundle.putInt("statuscode", e.getErrorCode());
			bundle.putString("msg", e.getMessage());
		}
		return bundle;
	}
	
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		// 先隐藏掉提示框  
		stopProgressDialog();
		Message msg;
		if (result.containsKey("statuscode")) {
			int code = result.getInt("statuscode");
			msg = new Message();
			// Codes 1 to 999 become what 999 with the code in arg1; all others become what 53, for
			// example code 0 or 1000. obj is the exception message in both cases.
			if (code >0 && code <1000 ) {
				msg.what = 999;
				msg.arg1 = code;
			}else {
				msg.what = 53;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else{
			msg = new Message();
			msg.obj = content;
			msg.what = 52;
			handler.sendMessage(msg);
		}
	}
		
	protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
	}
		
	protected void onCancelled() {
			super.onCancelled();
			// 隐藏掉提示框  
			stopProgressDialog();
	}
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_dealing));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	/**
	 * Clearing the reference lets a later start create a new dialog and makes a second stop do
	 * nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
