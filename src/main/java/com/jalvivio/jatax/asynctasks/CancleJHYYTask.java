/*
 * Cancels a queue number on a worker thread behind a "waiting" dialog and reports the server's
 * answer to a Handler. doInBackground sends params[0] to cancelQueueNumber, parses the reply body
 * into resMsg, and returns a Bundle. onPostExecute first dismisses the dialog. It then posts one
 * Message, chosen by whether the Bundle carries a "statuscode" key. On cancellation, onCancelled
 * dismisses the dialog instead, and no message is posted.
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
 * 取消取号
 */
public class CancleJHYYTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "CancleJHYYTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
    /**
     * Set on the worker thread and read on the main thread in onPostExecute, which AsyncTask
     * always runs after doInBackground.
     */
    private String resMsg;
    
    public CancleJHYYTask(Context context,Handler handler){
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
        String json = null;
        Bundle bundle = new Bundle();
        try {
            // Only params[0] is used; the caller must supply at least one string.
            json = new TaxApiClient(context).cancelQueueNumber(params[0]);
            AppLog.info(TAG, "json:" + json);
        	 // A normal return leaves the Bundle empty, which onPostExecute treats as success;
        	 // the server's result text goes with it.
        	 resMsg = ResponseParser.getInstance().parseResultBody(json);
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
        // Codes from 1 to 999 become what 999 with arg1 set to the code; for example, 408 gives
        // arg1 408. Zero, negative codes and codes of 1000 and up become what 82. Both carry the
        // exception message as obj.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 82;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
			// Success carries the parsed reply text; obj would be null only if parseResultBody
			// returned null.
			msg.what = 81;
			msg.obj = resMsg;
			handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Cancellation bypasses onPostExecute, so the Handler gets no message and the dialog is closed
     * here.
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
        // The dialog is created once while the field is null, and is shown on each call.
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
        // Safe to call when no dialog exists; clearing the field allows a later start to create a
        // new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
