/*
 * Changes the password on a worker thread behind a "waiting" loading dialog, then tells a Handler
 * how it went. doInBackground sends two strings to updatePassword and checks the reply with the
 * parser. An OwnException from either step is recorded in the returned Bundle as "statuscode" and
 * "msg". onPostExecute closes the dialog and posts one Message, chosen by whether that key exists.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 修改密码
 */
public class AmendPwdTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "AmendPwdTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
    private String resMsg;
    
    public AmendPwdTask(Context context,Handler handler){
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
        String json  = null;
        Bundle bundle = new Bundle();
        try {

            // Takes params[0] and params[1] in that order; the parse result is ignored, so only an
            // exception marks failure.
            json = new TaxApiClient(context).updatePassword(params[0],params[1]);
            AppLog.info(TAG, "json:" + json);
            ResponseParser.getInstance().parseResultString(json);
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
        // Codes from 1 to 999 post what 999 with the code in arg1; for example, 500 gives arg1
        // 500. Any other code, such as 0 or 1001, posts what 91. The exception message rides along
        // as obj in both cases.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 91;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
			// Reached only when the Bundle is empty, meaning neither the request nor the parse
			// threw.
			msg.what = 90;
			msg.obj = resMsg;
			handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Cancellation skips onPostExecute, so the dialog is dismissed here to avoid leaving it on
     * screen.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        stopProgressDialog();
    }

	/**
	 * 打开进度条对话框
	 */
	private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void stopProgressDialog() {
        // Safe to call twice; the second call finds the field null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
