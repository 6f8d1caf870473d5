/*
 * Cancels a counseling appointment identified by one string parameter and reports the result text
 * to a Handler. The response goes through parseResultAllowing1701, and what that returns is sent
 * as obj with code 81. An OwnException becomes code 82 or 999 with the exception message. The
 * dialog and the cancellation handling match the other tasks.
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

/**
 * 取消预约资源预约
 * 
 */
public class ZXYYCancelAsnyTask extends AsyncTask<String, Object, Bundle> {
	private static final String TAG = "ZXYYCancelAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Null until parsing succeeds; set on the worker thread and read in onPostExecute.
     */
    private String res;

    public ZXYYCancelAsnyTask(Context context, Handler handler) {
        super();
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
        // Empty on success; the catch block is the only place that adds "statuscode".
        Bundle bundle = new Bundle();
        try {
            String json = new TaxApiClient(context).cancelCounselingAppointment(params[0]);
            AppLog.info(TAG, "json:" + json);
            res = ResponseParser.getInstance().parseResultAllowing1701(json);
        } catch (OwnException e) {
            e.printStackTrace();
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int err = result.getInt("statuscode");
            Message msg = new Message();
            // Error codes 1 through 999 become what 999 with arg1 set, while 0, negative codes and
            // 1000 or more fall to 82. For example, 1500 is reported as what 82 with no arg1.
            if (err > 0 && err < 1000) {
                msg.what = 999;
                msg.arg1 = err;
            } else
                msg.what = 82;
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message message = new Message();
            message.what = 81;
            message.obj = res;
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

    /**
     * Clearing the field after dismissing makes repeat calls do nothing, such as onCancelled after
     * the dialog was already closed.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_dealing));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
}
