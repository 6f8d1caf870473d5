/*
 * Downloads the resource named by params[0] on a worker thread and saves it via ImageUtils to the
 * location in params[1]. The location returned by the save step is reported to the Handler. A
 * cancelable waiting dialog spans the work and is hidden in onPostExecute or onCancelled. The
 * returned Bundle holds statuscode and msg only when an OwnException was caught. Otherwise path is
 * sent as the result.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.util.ImageUtils;
import com.jalvivio.jatax.view.LoadingDialog;

import java.io.InputStream;

/**
 * 获取图片并保存
 * 
 * */
public class GetImgAndSaveAsyncTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GetImgAndSaveAsyncTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * First holds the requested target, then whatever saveStream returns; only the latter is sent,
	 * with what 79.
	 */
	private String path;
	
	public GetImgAndSaveAsyncTask(Context context, Handler handler) {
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
			// Two params are required: the source at index 0 and the target path at index 1.
			path = params[1];
			InputStream is = new TaxApiClient(context).fetchStream(params[0]);
			path = ImageUtils.saveStream(is,path);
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
		msg = new Message();
		// Failure sends the message text with what 80; success sends the saved path with what 79.
		if (result.containsKey("statuscode")) {
			msg.obj = result.getString("msg");
			msg.what = 80;
		}else{
			msg.what = 79;
			msg.obj = path;
		}
		handler.sendMessage(msg);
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

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
