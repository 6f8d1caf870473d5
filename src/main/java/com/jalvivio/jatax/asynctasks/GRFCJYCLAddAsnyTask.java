/*
 * Fetches the material list for the first execute argument through
 * TaxApiClient.getBillOfMaterials, parses it into a GRFCJYListInfoBean of GRFCJYCLInfoBean and
 * sends it to the caller's Handler. A querying dialog is shown in onPreExecute and closed in
 * onPostExecute or onCancelled. doInBackground tags the parsed result with the same argument it
 * requested. It reports failure only through the statuscode and msg keys of the returned Bundle
 * and success through the beans field.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 获取材料列表AsynTask
 * 
 */
public class GRFCJYCLAddAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "GRFCJYCLAddAsnyTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;

    /**
     * Parsed material list set on the worker thread; sent as obj only when no error was caught.
     */
    private GRFCJYListInfoBean<GRFCJYCLInfoBean> beans;

    public GRFCJYCLAddAsnyTask(Context context, Handler handler) {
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
        // Empty on success; only the catch block puts keys in it.
        Bundle bundle = new Bundle();

        try {
            TaxApiClient client = new TaxApiClient(context);
            // params[0] is required and is used both for the request and for the type tag below.
            String json = client.getBillOfMaterials(params[0]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseGrfcjyClList(json);
            // Sets the type on the parsed result to the requested argument, so the receiver sees
            // which material list it got.
            beans.setType(params[0]);
        } catch (OwnException e) {
            e.printStackTrace();
            // Only OwnException is reported, through its code and message.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Closes the dialog first on every completed run.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 give what 999 and set arg1 to the code; all others give what 51 with
            // arg1 0. For example, 404 gives (999, 404) and 1500 gives (51, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 51;
            }
            // obj is the exception message, which may be null.
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 50 with the typed material list as obj.
            msg.what = 50;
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
        // Cancel path closes the dialog only; no Message is sent.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Created once per task with the querying text and made cancelable.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // The null check plus reset let this run from either ending path.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
