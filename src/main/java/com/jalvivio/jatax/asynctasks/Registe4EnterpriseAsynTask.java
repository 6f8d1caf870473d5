/*
 * Registers an enterprise user off the UI thread and reports the outcome to the caller's Handler.
 * onPreExecute shows a loading dialog. doInBackground sends the five string arguments through
 * TaxApiClient and parses the reply into resMsg. onPostExecute closes the dialog and posts exactly
 * one Message. A failure reaches the UI thread as a Bundle holding "statuscode" and "msg"; a
 * success arrives as an empty Bundle, with the result kept in resMsg.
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

public class Registe4EnterpriseAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "Registe4EnterpriseAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; it stays null when
     * the call throws.
     */
    private String resMsg;

    public Registe4EnterpriseAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startProgressDialog();
    }

    @Override
    protected Bundle doInBackground(String... strings) {
        Bundle bundle = new Bundle();
        try {
            // Needs at least five arguments; fewer throw ArrayIndexOutOfBoundsException, which
            // escapes because only OwnException is caught.
            String json = new TaxApiClient(context).registerEnterpriseUser(strings[0], strings[1], strings[2], strings[3], strings[4]);
            AppLog.info(TAG, "json:" + json);
            resMsg = ResponseParser.getInstance().parseResultBody(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // onPostExecute checks whether this key is present, not its value, so an error code of
            // 0 still counts as failure.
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
            int statusCode = bundle.getInt("statuscode");
            Message message = new Message();
            // Codes 1 to 999 share what 999 with the code in arg1, so 404 gives what 999 and arg1
            // 404; 0, negatives and 1000 or more give what 11.
            if (statusCode > 0 && statusCode < 1000) {
                message.what = 999;
                message.arg1 = statusCode;
            } else {
                message.what = 11;
            }
            message.obj = bundle.get("msg");
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 10;
            message.obj = resMsg;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task gets onCancelled instead of onPostExecute, so the dialog has to be
        // closed here.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Reuses a live dialog; stopProgressDialog nulls the field, so the next start builds a new
        // one.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // The null check lets this run twice, from cancel and from post-execute, without error.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
