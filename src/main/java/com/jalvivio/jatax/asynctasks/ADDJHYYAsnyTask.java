/*
 * Runs one queue-number request on a worker thread behind a loading dialog and reports the outcome
 * to the caller's Handler. onPreExecute opens the dialog. doInBackground calls the API client and
 * parser. onPostExecute closes the dialog and posts a Message. The returned Bundle signals failure
 * only by holding a "statuscode" key, so an empty Bundle means success. The parsed reply text
 * travels separately, through the resMsg field.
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
 * 取号任务
 */
public class ADDJHYYAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "ADDJHYYAsnyTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
     * AsyncTask runs the two in that order.
     */
    private String resMsg;

    
    public ADDJHYYAsnyTask(Context context,Handler handler){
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

            // The caller must pass at least one string, and params[0] is the only argument sent.
            json = new TaxApiClient(context).getQueueNumber(params[0]);
            AppLog.info(TAG, "json:" + json);
            // If the request or the parse throws OwnException, resMsg keeps its previous value and
            // the catch block fills the Bundle instead.
            resMsg = ResponseParser.getInstance().parseRawResult(json);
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
        // Any OwnException lands here as what 41 with its message as obj, whatever its error code;
        // this task has no range split on the code.
        if (result.containsKey("statuscode")) {
        	Message msg = new Message();
			msg.what = 41;
			msg.obj = result.get("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
			msg.what = 40;
			msg.obj = resMsg;
			handler.sendMessage(msg);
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
	 * 打开进度条对话框
	 */
	private void startProgressDialog() {
        // The dialog is built once and reused while the field is non-null; stopProgressDialog
        // nulls it, so the next start builds a fresh one.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_dealing));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
