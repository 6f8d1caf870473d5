/*
 * Looks up a single record by one string argument through TaxApiClient.getUserRecord on a
 * background thread and passes the parsed JHYYResultInfo to a Handler. A loading dialog brackets
 * the work: it is shown in onPreExecute and dismissed in onPostExecute or onCancelled. Success
 * sends what 111 with the result; failure sends what 999 or 112 with the error text.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.JHYYResultInfo;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

public class JHYYDetailAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "JHYYDetailAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Assigned in doInBackground and read in onPostExecute; AsyncTask runs those in sequence, so
     * the read sees the parsed value.
     */
    private JHYYResultInfo bean;
    
    public JHYYDetailAsnyTask(Context context, Handler handler) {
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
            // Uses only params[0]; an empty params array throws ArrayIndexOutOfBoundsException,
            // which the catch below does not cover.
            String json = new TaxApiClient(context).getUserRecord(params[0]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseJhyyResult(json);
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
        // The key exists only if doInBackground caught an OwnException, so its presence alone
        // marks failure, even for a code of 0.
        if (bundle.containsKey("statuscode")) {
            int statuscode = bundle.getInt("statuscode");
            Message msg = new Message();
            // For example, code 401 sends what 999 with arg1 401, while code 1200 sends what 112
            // with arg1 unset.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 112;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 111;
            msg.obj = bean;
            handler.sendMessage(msg);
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
     * 
     * 函数名：startProgressDialog 功能：显示进度条 参数： 返回类型：void
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context
                    .getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * 
     * 函数名：stopProgressDialog 功能：取消进度条 参数： 返回类型：void
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second call a no-op.
            progressDialog = null;
        }
    }
}
