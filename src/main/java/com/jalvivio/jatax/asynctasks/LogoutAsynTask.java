/*
 * Logs out through TaxApiClient.logout on a worker thread and tells a Handler the outcome. The
 * task takes no parameters. Success sends an empty what 71. A caught OwnException sends what 999
 * or 9 with its message, and arg1 holds the raw error code either way.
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
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 
 * 类名：LogoutAsynTask
 * 功能：注销AsyncTask
 *
 */
public class LogoutAsynTask extends AsyncTask<Void, Object, Bundle> {
    private static final String TAG = "LogoutAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    private String resMsg;
    
    public LogoutAsynTask(Context context, Handler handler) {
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
        // Returned empty on success; onPostExecute reads a missing "statuscode" key as success.
        Bundle bundle = new Bundle();
        try {
            // Only OwnException is caught; anything else thrown here is not turned into a Message.
            String json = new TaxApiClient(context).logout();
            AppLog.info(TAG, "json:" + json);
            resMsg = ResponseParser.getInstance().parseResultString(json);
        } catch (OwnException e) {
            e.printStackTrace();
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        super.onPostExecute(bundle);
        stopProgressDialog();
        if (bundle.containsKey("statuscode")) {
            int statuscode = bundle.getInt("statuscode");
            Message msg = new Message();
            // For example, code 500 gives what 999 and code 1500 gives what 9; arg1 ends up 500 or
            // 1500 because of the assignment below.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 9;
            }
            // Sets arg1 to the raw code on both branches; obj carries the failure's message.
            msg.arg1 = bundle.getInt("statuscode");
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            // No obj or arg is attached on success, unlike the other tasks here, which send a
            // parsed result.
            handler.sendEmptyMessage(71);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling skips onPostExecute, so the dialog is closed here and no Message is sent.
        stopProgressDialog();
    }
    
    /**
     * 
     * 函数名：startProgressDialog 
     * 功能：显示进度条 
     * 参数：
     * 返回类型：void
     */
    private void startProgressDialog(){
        // Created on the first call and kept until stopProgressDialog sets the field back to null.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_logouting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    
    /**
     * 
     * 函数名：stopProgressDialog 
     * 功能：取消进度条 
     * 参数：
     * 返回类型：void
     */
    private void stopProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
