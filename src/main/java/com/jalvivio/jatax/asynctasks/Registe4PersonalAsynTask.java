/*
 * Registers a personal user in the background and hands the result to a Handler on the UI thread.
 * A loading dialog is shown before the work starts. The worker then passes four string arguments
 * to TaxApiClient and stores the parsed reply in resMsg. Finally onPostExecute dismisses the
 * dialog and sends one Message. An OwnException is turned into "statuscode" and "msg" entries of
 * the returned Bundle; an empty Bundle signals success.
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

public class Registe4PersonalAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "Registe4PersonalAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Carries the parsed reply from the worker thread to onPostExecute; null if the request
     * failed.
     */
    private String resMsg;

    public Registe4PersonalAsynTask(Context context, Handler handler) {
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
            // Four arguments are required; a shorter array throws ArrayIndexOutOfBoundsException,
            // which this catch does not handle.
            String json = new TaxApiClient(context).registerPersonalUser(strings[0], strings[1], strings[2], strings[3]);
            AppLog.info(TAG, "json:" + json);
            resMsg = ResponseParser.getInstance().parseResultBody(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Only the presence of this key marks failure, so any error code, including 0, takes
            // the failure branch.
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
            // 1 to 999 become what 999 with arg1 set to the code, for example 500 gives what 999
            // and arg1 500; any other code gives what 11 with only the message.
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
        // onPostExecute is skipped for a cancelled task, so the dialog is dismissed here instead.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Builds the dialog only once per show; dismissal clears the field.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Safe to call when no dialog is showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
