/*
 * Requests data through TaxApiClient.getCurrentLine in the background, parses it into an
 * LLCXLISTBean and reports to a Handler on the UI thread. Execute arguments are not read.
 * onPostExecute closes the loading dialog. It then sends what 75 with the bean on success, or what
 * 999 or 76 with the exception's message when an OwnException was caught.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.LLCXLISTBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

public class LLCXAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "LLCXAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Null until parsing succeeds; on failure it is never set and the failure Message carries a
     * String instead.
     */
    private LLCXLISTBean beans;
    
    public LLCXAsynTask(Context context, Handler handler) {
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
            String json = new TaxApiClient(context).getCurrentLine();
            AppLog.info(TAG, "json:" + json);
            // If this throws OwnException, beans stays null and the Bundle receives the error
            // entries.
            beans = ResponseParser.getInstance().parseLlcxList(json);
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
            // Codes 1 through 999 share what 999 with the code in arg1, for example 503; any other
            // value, such as 0 or -1, gives what 76.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 76;
            }
            // getString returns null if the exception had no message, so the Handler must accept a
            // null obj.
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 75;
            msg.obj = beans;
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
        // Runs instead of onPostExecute when the task is cancelled, so only the dialog is closed
        // and no Message is sent.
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
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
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
