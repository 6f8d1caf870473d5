/*
 * Fetches one article's full content in the background and hands the parsed ArticleInfoBean to a
 * Handler. The flow matches the other tasks here: the dialog goes on, the API call and parse run
 * on the worker thread, then the dialog goes off and one Message is sent.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

//查询文章正文

public class SearchContentAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "SearchContentAsynTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	private ArticleInfoBean bean;

	public SearchContentAsynTask(Context context,Handler handler) {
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
			// Needs at least two parameters, passed in order to the detail request.
			String json = new TaxApiClient(context).getArticleDetail(params[0],params[1]);
			AppLog.info(TAG, "json:" + json);
			// bean is read later in onPostExecute. AsyncTask makes writes done in doInBackground
			// visible to that callback.
			bean = ResponseParser.getInstance().parseArticle(json);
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
		// A "statuscode" key is written only in the catch block, so its presence alone decides
		// failure.
		if(result.containsKey("statuscode"))
		{
			int err = result.getInt("statuscode");
			Message msg=new Message();
			// Error codes 1 to 999 go out as what 999 with arg1 set; any other code, such as 0 or
			// 5000, becomes 97. Success uses 96 with the bean in obj.
			if(err>0&&err<1000)
			{
				msg.what= 999;
				msg.arg1=err;
			}else
				msg.what= 97;
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else
		{
			Message message = new Message();
			message.what = 96;
			message.obj = bean;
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

	/**
	 * Nulling the field after dismissing makes a repeated call do nothing and lets a later start
	 * create a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_quering));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}
}
