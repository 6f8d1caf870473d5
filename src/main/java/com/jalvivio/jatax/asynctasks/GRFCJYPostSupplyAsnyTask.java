/*
 * Sends six string parameters to the supplementary bill submission API on a worker thread and
 * delivers the parsed result body to the Handler. A non-cancelable dialog covers the call from
 * onPreExecute until onPostExecute or onCancelled. Success or failure is read from the Bundle that
 * doInBackground returns. An empty Bundle means content is set. A statuscode key means an
 * OwnException was caught, and its message travels in msg.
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

public class GRFCJYPostSupplyAsnyTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GRFCJYPostSupplyAsnyTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Holds the parsed body from the worker thread until onPostExecute sends it with what 56.
	 */
	private String content ;
	
	public GRFCJYPostSupplyAsnyTask(Context context, Handler handler) {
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
			// params[0] to params[5] are passed straight through, so the caller must supply all
			// six in this order.
			String res = new TaxApiClient(context).submitSupplementaryBills(params[0],params[1],
					params[2],params[3],params[4],params[5]);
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
			// The 1 to 999 range maps to what 999 plus arg1; any other code maps to what 57. For
			// example, 500 gives what 999 with arg1 500, while -1 gives what 57.
			if (code >0 && code <1000 ) {
				msg.what = 999;
				msg.arg1 = code;
			}else {
				msg.what = 57;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else{
			msg = new Message();
			msg.obj = content;
			msg.what = 56;
			handler.sendMessage(msg);
		}
	};
		
	protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
	}
		
	protected void onCancelled() {
			super.onCancelled();
			// 隐藏掉提示框  
			stopProgressDialog();
	}
	/**
	 * The dialog object is reused while it exists, so only the first call sets its message and
	 * cancelable flag.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_dealing));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
