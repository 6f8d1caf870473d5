/*
 * Runs ResponseParser.parseDemoResults on a worker thread behind a waiting dialog and passes the
 * outcome to the caller's Handler. onPreExecute shows the dialog, doInBackground parses and
 * records any OwnException in a Bundle, and onPostExecute closes the dialog and sends one Message.
 * Success and failure share the same what value, 9999. The Handler can tell them apart only by
 * obj: a String message on failure, or the parsed List on success.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.bean.DemoResultBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

/**
 * 查询AsynTask
 * 
 */
public class DemoAsynTask extends AsyncTask<DemoResultBean, Object, Bundle> {
    private static final String TAG = "DemoAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;

    /**
     * Written in doInBackground and sent in onPostExecute only when no OwnException was caught.
     */
    private List<DemoResultBean> beans;

    public DemoAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startProgressDialog();
    }

    @Override
    protected Bundle doInBackground(DemoResultBean... params) {
        Bundle bundle = new Bundle();

        try {
            String json = null;
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseDemoResults(json);

        } catch (OwnException e) {
            e.printStackTrace();
            // The code and message are saved in the Bundle; only the presence of the code is
            // tested later, and only the message is sent.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        stopProgressDialog();
        // Both branches send what 9999 and leave arg1 at 0; obj alone differs.
        if (result.containsKey("statuscode")) {
            Message msg = new Message();
            msg.what = 9999;
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 9999;
            // On success obj is the List returned by the parser.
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
        // Cancelling closes the dialog, and no Message is sent because onPostExecute is skipped.
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // The dialog text is a fixed literal here rather than a string resource.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage("税种查询中");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Null check and reset allow calls from both onPostExecute and onCancelled.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
