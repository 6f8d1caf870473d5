/*
 * Asks the server for the latest app version on a worker thread and hands the parsed result to a
 * Handler, without showing any dialog. doInBackground stores the parsed bean in a field and
 * returns a Bundle. The Bundle is empty on success, or holds the error code and message on
 * OwnException. onPostExecute reads only whether the "statuscode" key is present.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;

/**
 * APP更新
 */
public class AppUpdateTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "AppUpdateTask";
	private Context context;
    private Handler handler;
	/**
	 * Set on the worker thread in doInBackground and read on the main thread in onPostExecute.
	 */
	private AppUpdateInfoBean bean;
    
    public AppUpdateTask(Context context,Handler handler){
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
            // params[0] is the single argument passed to getLastNewVersion.
            json = new TaxApiClient(context).getLastNewVersion(params[0]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseAppUpdate(json);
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
        // On failure the stored code and message are not used; the Handler gets a bare message
        // with what 5. On success it gets what 4 with the bean as obj.
        if (result.containsKey("statuscode")) {
        	handler.sendEmptyMessage(5);
        } else {
        	// 发送结果
        	Message msg = new Message();
        	msg.what = 4;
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
    }
}
