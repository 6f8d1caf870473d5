/*
 * Loads the invoice approval list through TaxApiClient.getInvoiceList, parses it into a List of
 * FPHDCXInfoBeans and sends it to the caller's Handler. A querying dialog runs from onPreExecute
 * until onPostExecute or onCancelled. doInBackground reads no execute arguments. It reports
 * failure through the statuscode and msg keys of the Bundle and success through the beans field.
 * Each onPostExecute sends exactly one Message.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.FPHDCXInfoBeans;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

/**
 * 发票核定查询AsynTask
 * 
 */
public class FPHDCXAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "FPHDCXAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;

    /**
     * Parsed list set on the worker thread; sent only when no OwnException occurred.
     */
    private List<FPHDCXInfoBeans> beans;

    public FPHDCXAsynTask(Context context, Handler handler) {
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
        // Remains empty on success, which onPostExecute checks with containsKey.
        Bundle bundle = new Bundle();
        try {
            TaxApiClient client = new TaxApiClient(context);
            // The request takes no parameters, so the execute arguments are not used.
            String json = client.getInvoiceList();
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseFphdcxList(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Error code and message are kept for the UI-thread callback.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Closes the dialog before reporting, on success and on failure.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 become what 999 with arg1 set to the code; other codes become what 21
            // with arg1 0. For example, 401 gives (999, 401) and 1000 gives (21, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 21;
            }
            // obj carries the exception message, which may be null.
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 20, obj the parsed List.
            msg.what = 20;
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
        // onPostExecute is skipped after cancel, so the Handler gets nothing.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Created once per task and reused until stop clears it.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Null check and reset let both ending paths call this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
