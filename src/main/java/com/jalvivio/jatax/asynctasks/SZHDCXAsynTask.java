/*
 * Downloads a list of SZHDCXBeans in the background and posts it to a Handler. A loading dialog is
 * shown first. The worker calls getTaxesList, which takes no input, so the string parameters are
 * accepted but ignored. The JSON is parsed into the beans field, and onPostExecute closes the
 * dialog and sends one Message. Success is signalled by an empty Bundle, and failures by
 * "statuscode" and "msg" entries.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.SZHDCXBeans;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

public class SZHDCXAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "SZHDCXAsynTask";
    private Context context;
    private Handler handler;
    /**
     * Shared between the worker thread and onPostExecute; null when an OwnException stopped the
     * parse.
     */
    private List<SZHDCXBeans> beans;
    private LoadingDialog progressDialog;

    public SZHDCXAsynTask(Context context, Handler handler) {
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
            // None of the execute arguments are read, so the task can be started with none.
            String json = new TaxApiClient(context).getTaxesList();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseSzhdcxList(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // A present "statuscode" key means failure to onPostExecute, whatever its value, 0
            // included.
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
            // Codes 1 to 999 produce what 999 and arg1 equal to the code, for instance 502 gives
            // arg1 502; all other values produce what 19.
            if (statusCode > 0 && statusCode < 1000) {
                message.what = 999;
                message.arg1 = statusCode;
            } else {
                message.what = 19;
            }
            message.obj = bundle.getString("msg");
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 18;
            message.obj = beans;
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
        // Cancellation bypasses onPostExecute, so the dialog is dismissed in this callback.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Only constructs a dialog when none is held; the field is nulled on stop.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // The guard makes repeated dismissal harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
