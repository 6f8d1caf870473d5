/*
 * Fetches a supplementary materials list for one type code off the UI thread and reports the
 * outcome to the caller's Handler. onPreExecute shows a loading dialog, and doInBackground calls
 * the API and parses the reply into the beans field. onPostExecute hides the dialog and picks a
 * message code. Failure is signalled only by the statuscode key in the returned Bundle. An empty
 * Bundle means beans holds the parsed list.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.view.LoadingDialog;

public class GRFCJYCLSupplyAsnyTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GRFCJYCLSupplyAsnyTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes the background write
	 * visible there. It is only meaningful when the Bundle has no statuscode.
	 */
	private GRFCJYListInfoBean<GRFCJYCLInfoBean> beans;
	
	public GRFCJYCLSupplyAsnyTask(Context context,Handler handler){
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
			// params[0] is both the request argument and the type stored on the list below, so at
			// least one param is required.
			String res = new TaxApiClient(context).getSupplementBillOfMaterials(params[0]);
			AppLog.info(TAG, "json:" + res);
			beans = ResponseParser.getInstance().parseGrfcjyClList(res);
			// Stores the requested type code on the list object that is sent to the handler.
			beans.setType(params[0]);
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
		// A code from 1 to 999 goes out as what 999 with the code in arg1; anything else,
		// including 0 or negatives, as what 55. For example, 401 gives what 999 with arg1 401, and
		// 1000 gives what 55. Either way obj carries the exception message.
		if (result.containsKey("statuscode")) {
			int code = result.getInt("statuscode");
			msg = new Message();
			if (code > 0 && code < 1000) {
				msg.what = 999;
				msg.arg1 = code;
			} else {
				msg.what = 55;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		} else {
			// Success sends the parsed list as obj with what 54.
			msg = new Message();
			msg.obj = beans;
			msg.what = 54;
			handler.sendMessage(msg);
		}
	};
	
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
	 * Nulling the field makes a repeated call harmless and lets startProgressDialog build a fresh
	 * dialog next time.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
