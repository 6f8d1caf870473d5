/*
 * Fetches a list of SSZCTypeBean for one parent value passed as the first argument and delivers it
 * to a Handler. The lifecycle runs in order: a dialog is shown, then getTaxKnowledgeClassifySecond
 * runs on the worker thread and is parsed with the same parser used for the other type lists, then
 * the dialog is dismissed and one Message is sent. Errors are carried in the Bundle; success
 * leaves it empty.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.SSZCTypeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

public class SZZSSubTypeAsynTask extends AsyncTask<String, Object, Bundle> {
    /**
     * Result list handed from doInBackground to onPostExecute; remains null if the call threw.
     */
    private List<SSZCTypeBean> beans;
    private static final String TAG = "SZZSSubTypeAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;

    public SZZSSubTypeAsynTask(Context context, Handler handler) {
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
            // Only strings[0] is read; executing with no arguments throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            String json = new TaxApiClient(context).getTaxKnowledgeClassifySecond(strings[0]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseSszcTypeList(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Presence of this key, not the code value, makes onPostExecute take the failure
            // branch.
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
            // A code of 1 to 999, for example 404, gives what 999 with arg1 404; any other code
            // gives what 35.
            if (statusCode > 0 && statusCode < 1000) {
                message.what = 999;
                message.arg1 = statusCode;
            } else {
                message.what = 35;
            }
            message.obj = bundle.getString("msg");
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 34;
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
        // Needed because a cancelled task skips onPostExecute and would leave the dialog open.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Reuses a held dialog and otherwise builds one; stop clears the field.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Guarded so calling it twice is harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
