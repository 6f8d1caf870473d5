/*
 * Sends three login strings to TaxApiClient.login on a worker thread, parses the reply into a
 * LoginInfoBean and posts the result to a Handler. A loading dialog is shown first and removed
 * before any Message is sent. Success gives what 8 with the bean; a caught OwnException gives what
 * 999 or 9 with its message.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 
 * 类名：LoginAsynTask
 * 功能：登录AsyncTask类
 *
 */
public class LoginAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "LoginAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Holds the parsed login reply between doInBackground and onPostExecute; null after a failure.
     */
    private LoginInfoBean bean;
    
    public LoginAsynTask(Context context, Handler handler) {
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
            // params must hold at least three strings; the whole response string is then passed to
            // AppLog.info.
            String json = new TaxApiClient(context).login(params[0], params[1], params[2]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseLoginInfo(json);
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
            // A code in 1..999 becomes what 999 with arg1 set, so 403 gives arg1 403; any other
            // code gives what 9 with arg1 0.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                // LogoutAsynTask also uses what 9 for its failures, so a Handler shared by both
                // cannot tell them apart by what alone.
                msg.what = 9;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 8;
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
        // Only the dialog is closed on cancel; onPostExecute is skipped, so the Handler hears
        // nothing.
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
        // The dialog is created once per task and reused until stopProgressDialog nulls it.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_logining));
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
