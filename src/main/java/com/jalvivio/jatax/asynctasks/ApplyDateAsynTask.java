/*
 * Loads report-period data for one key on a worker thread and passes the parsed bean to a Handler.
 * doInBackground calls getReportPeriod, parses the reply into the bean field, and returns a
 * Bundle. The Bundle is empty on success, or holds "statuscode" and "msg" after an OwnException.
 * onPostExecute calls stopProgressDialog and then posts one Message, picked by whether that key is
 * present.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ApplyDateInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 申请时间
 */
public class ApplyDateAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "ApplyDateAsynTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
	/**
	 * Written by doInBackground and read by onPostExecute; it holds the last parsed result, or
	 * null if parsing never finished.
	 */
	private ApplyDateInfoBean bean;
    
    public ApplyDateAsynTask(Context context,Handler handler){
    	this.context = context;
    	this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bundle doInBackground(String... params) {
        String json = null;
        Bundle bundle = new Bundle();
        try {
            // Only params[0] is sent to the API.
            json = new TaxApiClient(context).getReportPeriod(params[0]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseApplyDate(json);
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
        // A code of 1 to 999 posts what 999 with arg1 set to the code; for example, 404 gives arg1
        // 404. Zero, negative codes and codes from 1000 up post what 13. Both carry the message as
        // obj.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 13;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
        	// Reached only when no exception occurred; obj is the bean parsed in doInBackground.
        	msg.what = 12;
        	msg.obj = bean;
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
        // Builds the dialog with the "querying" text only when none exists, then shows it.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void stopProgressDialog() {
        // The null guard makes this a no-op when no dialog is open, and clearing the field lets a
        // fresh one be built later.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
