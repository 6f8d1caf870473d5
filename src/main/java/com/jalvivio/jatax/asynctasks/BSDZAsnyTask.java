/*
 * Retrieves the list of tax-office addresses on a worker thread while a "querying" dialog is
 * shown, and delivers it to a Handler. No params are read. doInBackground calls getAddressesList
 * and parses the reply into a list held in the beans field. An OwnException is the only failure
 * signal, recorded as "statuscode" and "msg" in the returned Bundle. onPostExecute closes the
 * dialog and posts either the list or the error.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.BSDZInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

/**
 * 办税地址任务
 */
public class BSDZAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "BSDZAsnyTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
	/**
	 * Assigned by doInBackground and read by onPostExecute; it stays null if the request or parse
	 * threw.
	 */
	private List<BSDZInfoBean> beans;
    
    public BSDZAsnyTask(Context context,Handler handler){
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
            // Takes no arguments, so whatever the caller passes to execute is ignored.
            json = new TaxApiClient(context).getAddressesList();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseBsdzList(json);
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
        // A code from 1 to 999 becomes what 999 with arg1 holding it; for example, 404 gives arg1
        // 404. Zero, negative codes, or codes of 1000 and up become what 29. The message goes in
        // obj.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 29;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
        	// obj is the parsed list, sent only when no exception occurred.
        	msg.what = 28;
        	msg.obj = beans;
			handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Runs in place of onPostExecute after cancel, so it must dismiss the dialog itself.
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
        // Creates the cancelable dialog on first use and shows it on every call.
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
        // The null check allows repeated calls, and nulling the field lets a later start build a
        // new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
