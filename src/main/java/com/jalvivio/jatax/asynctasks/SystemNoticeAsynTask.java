/*
 * Loads the notice list from the server with no input parameters and passes it to a Handler.
 * Success sends what 109 with the List of PopupNoticeBean, and failure sends 110 or 999. Unlike
 * the query tasks, its dialog cannot be dismissed by the user and shows a fixed message instead of
 * a string resource.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

public class SystemNoticeAsynTask extends AsyncTask<Void, Object, Bundle> {
	private static final String TAG = "SystemNoticeAsynTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Null until parsing succeeds; on the failure path it is not sent.
	 */
	private List<PopupNoticeBean> beans;

	public SystemNoticeAsynTask(Context context,Handler handler) {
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
	protected Bundle doInBackground(Void... params) {
		Bundle bundle = new Bundle();
		try {
			String json = new TaxApiClient(context).getNotices();
			AppLog.info(TAG, "json:" + json);
			beans = ResponseParser.getInstance().parsePopupNotices(json);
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
			// An error code of 1 to 999 is reported as what 999 with the code in arg1; codes
			// outside that range, such as 0 or -1, use 110.
			if(err>0&&err<1000)
			{
				msg.what= 999;
				msg.arg1=err;
			}else
				msg.what= 110;
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else
		{
			Message message = new Message();
			message.what = 109;
			message.obj = beans;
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
			progressDialog.setMessage("公告查询中");
			// Not cancelable, so the dialog stays up until onPostExecute or onCancelled dismisses
			// it.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}
}
