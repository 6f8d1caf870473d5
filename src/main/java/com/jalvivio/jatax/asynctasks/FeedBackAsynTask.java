/*
 * Submits feedback text, the first execute argument, through TaxApiClient.submitFeedback and sends
 * the parsed reply text to the caller's Handler. onPreExecute shows a waiting dialog,
 * doInBackground posts and parses on a worker thread, and onPostExecute closes the dialog and
 * sends one Message. The returned Bundle holds only failure data. The reply text itself is kept in
 * the content field.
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
 * 问题反馈AsynTask
 * 
 */
public class FeedBackAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "FeedBackAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;
    /**
     * Parsed reply from parseContent; sent as obj only on success.
     */
    private String content;

    public FeedBackAsynTask(Context context, Handler handler) {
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
        // Empty unless the catch block runs, which is how onPostExecute detects failure.
        Bundle bundle = new Bundle();
        try {
            TaxApiClient client = new TaxApiClient(context);
            // params[0] is required and is the only argument sent.
            String json = client.submitFeedback(params[0]);
            AppLog.info(TAG, "json:" + json);
            content = ResponseParser.getInstance().parseContent(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Only OwnException is caught and turned into the statuscode and msg keys.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Closes the dialog before notifying the Handler.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 yield what 999 with arg1 set to the code; other codes yield what 27
            // with arg1 0. For example, 500 gives (999, 500) and 0 gives (27, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 27;
            }
            // obj is the exception message, possibly null.
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 26 with the parsed reply text as obj.
            msg.what = 26;
            msg.obj = content;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute; only the dialog is dismissed.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Built lazily once, using the waiting string resource.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Clearing after dismiss lets both onPostExecute and onCancelled call this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
