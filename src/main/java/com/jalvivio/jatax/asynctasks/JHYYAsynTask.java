/*
 * Fetches a String-keyed map of JHYYInfoBean lists through TaxApiClient.getQueueNumberList off the
 * UI thread and delivers it to a Handler. onPreExecute shows a dialog, doInBackground does the
 * request and parse, and onPostExecute hides the dialog and sends one Message. Success sends what
 * 38 with the TreeMap; a caught OwnException sends what 999 or 39 with the error message.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.JHYYInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;
import java.util.TreeMap;

/**
 * Loads the queue-slot list and reports it to the handler; params passed to execute are ignored.
 */
public class JHYYAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "JHYYAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * A TreeMap, so the Handler iterates keys in ascending String order; stays null if the request
     * fails.
     */
    private TreeMap<String, List<JHYYInfoBean>> beans;
    
    public JHYYAsynTask(Context context, Handler handler) {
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
        // Left empty when the call succeeds; onPostExecute treats any Bundle without "statuscode"
        // as success.
        Bundle bundle = new Bundle();
        try {
            String json = new TaxApiClient(context).getQueueNumberList();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseJhyyTreeMap(json);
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
            // A code in 1..999, say 500, yields what 999 and arg1 500; a code of 0 or 1000 falls
            // to what 39 with arg1 0.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 39;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 38;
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
        // Closes the dialog when the task is cancelled, since onPostExecute is skipped then.
        stopProgressDialog();
    }
    
    /**
     * 
     * 函数名：startProgressDialog 功能：显示进度条 参数： 返回类型：void
     */
    private void startProgressDialog() {
        // The dialog is created once and reused until stopProgressDialog nulls the field.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context
                    .getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * 
     * 函数名：stopProgressDialog 功能：取消进度条 参数： 返回类型：void
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
