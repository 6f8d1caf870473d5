/*
 * Runs one result lookup off the UI thread and reports the outcome to the caller's Handler.
 * onPreExecute shows a cancelable loading dialog. doInBackground fetches JSON through TaxApiClient
 * using the first integer argument, logs it, and parses it into resultBean. Any OwnException is
 * turned into entries in the returned Bundle. onPostExecute closes the dialog, then sends what 102
 * with the error text, or what 101 with resultBean.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ZXYYResultInfo;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 获取预约结果的后台任务
 */
public class ZXYYGetResultAsnyTask extends AsyncTask<Integer, Object, Bundle> {

    private static final String TAG = "ZXYYGetResultAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    private ZXYYResultInfo resultBean;

    public ZXYYGetResultAsnyTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startProgressDialog();
    }

    @Override
    protected Bundle doInBackground(Integer... params) {
        Bundle bundle = new Bundle();
        try {
            // Only params[0] is read, so the task must be executed with at least one non-null
            // Integer; otherwise this line throws before the OwnException catch can handle it.
            String json = new TaxApiClient(context).getAppointmentInfo(params[0].intValue());
            AppLog.info(TAG, "json:" + json);
            // resultBean is written on the worker thread and read later in onPostExecute, which
            // AsyncTask runs on the main thread after this method returns.
            resultBean = ResponseParser.getInstance().parseZxyyResult(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Only the failure path puts anything in the Bundle, so an empty Bundle is how
            // onPostExecute recognises success.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        super.onPostExecute(bundle);
        stopProgressDialog();
        // Success is assumed whenever no error was recorded, so message 101 carries whatever the
        // parser returned, even if that is null.
        if (bundle.containsKey("statuscode")) {
            //其他错误
            Message message = new Message();
            message.what = 102;
            message.obj = bundle.get("msg");
            handler.sendMessage(message);
        } else {
            //默认成功
            Message message = new Message();
            message.what = 101;
            message.obj = resultBean;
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
        stopProgressDialog();
    }

    private void startProgressDialog() {
        if (null == progressDialog) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_dealing));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            // Clearing the field means a second stop call does nothing. A later start then builds
            // a new dialog instead of reusing the dismissed one.
            progressDialog = null;
        }
    }

}
