/*
 * Loads the top-level list of SSZCTypeBean in the background and posts it to a Handler. The task
 * takes Void parameters, so it is started without arguments. A loading dialog covers the wait
 * while getTaxKnowledgeClassify runs and its JSON is parsed into beans. onPostExecute closes the
 * dialog and sends what 34 with the list, or an error Message built from the Bundle's "statuscode"
 * and "msg".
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

public class SZZSTypeAsynTask extends AsyncTask<Void, Object, Bundle> {
    /**
     * Set on the worker thread and read in onPostExecute; null when the request failed.
     */
    private List<SSZCTypeBean> beans;
    private static final String TAG = "SZZSTypeAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;

    public SZZSTypeAsynTask(Context context, Handler handler) {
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
            // Takes no input, in line with the Void parameter type.
            String json = new TaxApiClient(context).getTaxKnowledgeClassify();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseSszcTypeList(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Whatever the code, the presence of this key alone routes onPostExecute to the error
            // branch, including for 0.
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
            // 1 to 999 map to what 999 with arg1 holding the code, so 503 gives arg1 503; other
            // codes map to what 35 with the message only.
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
        // onPostExecute never runs for a cancelled task, so the dialog is dismissed here.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Builds the dialog only when none is held; the reference is cleared on stop.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // A no-op when no dialog is open, so extra calls do no harm.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
