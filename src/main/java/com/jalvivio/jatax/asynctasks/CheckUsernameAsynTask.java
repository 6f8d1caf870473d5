/*
 * Checks a username by sending the first execute argument to TaxApiClient.checkUsername and
 * handing the parsed reply to the caller's Handler, with a waiting dialog shown meanwhile.
 * onPreExecute shows the dialog, doInBackground calls the API and parser on a worker thread, and
 * onPostExecute closes the dialog and sends one Message. Failures reach onPostExecute through the
 * statuscode and msg keys of the returned Bundle. A success leaves the Bundle empty, and the
 * parsed text travels in the resMsg field. Cancelling only closes the dialog.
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
 * 用户名校验
 * 
 */
public class CheckUsernameAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "CheckUsernameAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;
    /**
     * Filled in doInBackground and sent as obj only when doInBackground caught no OwnException.
     */
    private String resMsg;// 校验成功返回的信息

    public CheckUsernameAsynTask(Context context, Handler handler) {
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
        // Stays empty unless an OwnException is caught, which is the only way onPostExecute tells
        // success from failure.
        Bundle bundle = new Bundle();
        try {
            TaxApiClient client = new TaxApiClient(context);
            // Needs at least one execute argument, because params[0] is read without a length
            // check.
            String json = client.checkUsername(params[0]);
            AppLog.info(TAG, "json:" + json);
            resMsg = ResponseParser.getInstance().parseResultBody(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Only OwnException is caught; its code and message are kept for onPostExecute on the
            // UI thread.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Closes the dialog first, whatever the outcome.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 give what 999 with the code in arg1; any other code gives what 66
            // with arg1 left at 0. For example, 500 gives (999, 500) and 0 gives (66, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 66;
            }
            // obj holds the exception message, or null if the exception had none.
            msg.obj = result.get("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 65 with the parsed reply text as obj.
            msg.what = 65;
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
        // A cancelled task skips onPostExecute, so the Handler receives no Message.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Created lazily once and reused if start is called again before stop.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Dismissing and nulling lets this run from both onPostExecute and onCancelled without a
        // second dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
