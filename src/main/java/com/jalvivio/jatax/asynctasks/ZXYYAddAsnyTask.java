/*
 * Submits a counseling appointment from one string parameter and tells a Handler whether it
 * worked. No parsed data is kept: success sends an empty message 44 and shows a toast, and failure
 * sends 45 with the error text.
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
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 预约咨询
 *
 */
public class ZXYYAddAsnyTask extends AsyncTask<String, Object, Bundle> {
	private static final String TAG = "ZXYYAddAsnyTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;

	public ZXYYAddAsnyTask(Context context,Handler handler) {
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
			String json = new TaxApiClient(context).makeCounselingAppointment(params[0]);
			AppLog.info(TAG, "json:" + json);
			// The parsed value is discarded; only an OwnException thrown by the call or the parse
			// changes the outcome.
			ResponseParser.getInstance().parseResultText(json);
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
		// Unlike the sibling tasks, every error code, including 1 to 999, maps to 45, and arg1 is
		// left unset.
		if(result.containsKey("statuscode"))
		{
			Message msg=new Message();
			msg.what= 45;
			msg.obj = result.get("msg");
			handler.sendMessage(msg);
		}else
		{
			handler.sendEmptyMessage(44);
			// onPostExecute runs on the UI thread, so the toast is shown directly after the
			// handler message is queued.
			ToastUtil.showToast(context, "预约成功！");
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
