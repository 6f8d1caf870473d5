/*
 * Loads a list of items off the UI thread and hands it to the caller's Handler. A loading dialog
 * is shown first, and the request and parse run in doInBackground. Failures are caught as
 * OwnException and stored as "statuscode" and "msg" in the returned Bundle. onPostExecute
 * dismisses the dialog and, based on whether that key is present, sends one of three message
 * codes. The parsed list travels through the beans field from the worker thread to the main
 * thread.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ZXYYListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

/**
 * 获取咨询预约项列表的任务
 */
public class ZXYYListAsnyTask extends AsyncTask<String, Object, Bundle> {

    private static final String TAG = "ZXYYListAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    private List<ZXYYListInfoBean> beans;

    public ZXYYListAsnyTask(Context context, Handler handler) {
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
        Bundle bundle = new Bundle();
        try {
            String json = new TaxApiClient(context).getCounselingList();
            AppLog.info(TAG, "json:" + json);
            // beans is assigned only when both the request and the parse succeed; on an
            // OwnException it keeps its previous value, which is null for a fresh task.
            beans = ResponseParser.getInstance().parseZxyyList(json);
        } catch (OwnException e) {
            e.printStackTrace();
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
            int statuscode = bundle.getInt("statuscode");
            Message message = new Message();
            // 状态码在 1 到 999 之间的错误
            if (statuscode > 0 && statuscode < 1000) {
                message.what = 999;
                message.arg1 = statuscode;
            }
            //其他错误
            else {
                message.what = 43;
            }
            // Both error branches attach the exception message as the object, so a receiver can
            // show text for either code.
            message.obj = bundle.getString("msg");
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 42;
            // On success the receiver gets the parsed list as obj under what 42. This is exactly
            // the value the parser returned.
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
        // onPostExecute is not called after cancellation, so this is the only place the dialog
        // gets closed when the task is cancelled.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        if (null == progressDialog) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
