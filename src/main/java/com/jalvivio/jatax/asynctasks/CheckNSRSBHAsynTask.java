/*
 * Checks a taxpayer identifier by sending the first execute argument to
 * TaxApiClient.getEnterpriseName and passing the parsed reply to the caller's Handler, with a
 * waiting dialog shown meanwhile. onPreExecute shows the dialog on the UI thread, doInBackground
 * makes the request and parses it on a worker thread, and onPostExecute closes the dialog and
 * sends one Message. The returned Bundle carries only failure data. An empty Bundle means success,
 * and the parsed text then travels through the resMsg field. A cancelled run only closes the
 * dialog and sends nothing.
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
 * 纳税人识别号校验AsynTask
 * 
 */
public class CheckNSRSBHAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "CheckNSRSBHAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;
    /**
     * Set on the worker thread and read in onPostExecute only when the Bundle has no statuscode
     * key.
     */
    private String resMsg;// 校验成功返回的信息

    public CheckNSRSBHAsynTask(Context context, Handler handler) {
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
        // Left empty on success; only the catch block fills it, and onPostExecute tests exactly
        // that with containsKey.
        Bundle bundle = new Bundle();
        try {
            TaxApiClient client = new TaxApiClient(context);
            // Only params[0] is read, so execute must receive at least one string or this line
            // throws ArrayIndexOutOfBoundsException.
            String json = client.getEnterpriseName(params[0]);
            AppLog.info(TAG, "json:" + json);
            resMsg = ResponseParser.getInstance().parseResultBody(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Copies the error code and message into the Bundle so they can be reported later on
            // the UI thread.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // The dialog is closed before the Handler is told, on both success and failure.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 get what 999; 0, negatives and codes of 1000 or more get 68. For
            // example, 404 gives what 999 and arg1 404, while 1001 gives what 68 and arg1 1001.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 68;
            }
            // Sets arg1 again in both branches, so the what-68 message also carries the error
            // code.
            msg.arg1 = result.getInt("statuscode");
            msg.obj = result.get("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success reply: what 67 with the parsed text as obj; arg1 stays 0.
            msg.what = 67;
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
        // After cancel, onPostExecute does not run, so no Message reaches the Handler; only the
        // dialog is closed here.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // The dialog is built once per task instance, and setCancelable(true) lets the user close
        // it.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // The null check lets both onPostExecute and onCancelled call this, and clearing the field
        // makes a later start build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
