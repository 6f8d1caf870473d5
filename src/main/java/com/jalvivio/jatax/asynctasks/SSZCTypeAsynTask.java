/*
 * Fetches a list of SSZCTypeBean in the background and delivers it to a Handler. The task takes no
 * parameters, so it is started with no arguments. A loading dialog is shown first, and
 * getPolicyClassify runs on the worker thread with its JSON parsed into the beans field.
 * onPostExecute then closes the dialog and sends what 34 with the list, or an error Message. An
 * OwnException is recorded in the Bundle as "statuscode" and "msg".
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

public class SSZCTypeAsynTask extends AsyncTask<Void, Object, Bundle> {
    private static final String TAG = "SSZCTypeAsynTask";
    private Context context;
    private Handler handler;
    /**
     * Set by doInBackground and read by onPostExecute; it remains null after a failed request.
     */
    private List<SSZCTypeBean> beans;
    private LoadingDialog progressDialog;

    public SSZCTypeAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startProgressDialog();
    }

    @Override
    protected Bundle doInBackground(Void... voids) {
        Bundle bundle = new Bundle();
        try {
            // The call takes no input, matching the Void parameter type.
            String json = new TaxApiClient(context).getPolicyClassify();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseSszcTypeList(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Any error code is stored here, and onPostExecute treats the mere presence of the key
            // as failure, even for 0.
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
            // The range 1 to 999 maps to what 999 plus arg1, so 403 gives arg1 403; everything
            // else, such as 0 or 1200, maps to what 35.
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
        // A cancelled task never reaches onPostExecute, so the dialog is dismissed from here.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Creates the dialog lazily; a null field after stop forces a new instance.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // No-op when nothing is showing, so repeated stops are harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
