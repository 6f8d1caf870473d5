/*
 * Queries data through TaxApiClient.queryTaxArrears with four strings in the background, parses it
 * into a QSCXListInfoBean and hands it to a Handler. onPreExecute opens a loading dialog.
 * onPostExecute closes it, then sends what 77 with the bean, or what 999 or 78 with the error
 * message after an OwnException.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.QSCXListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 欠税查询
 */
public class QSCXAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "QSCXAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Written by doInBackground and read by onPostExecute on the UI thread; stays null on failure.
     */
    private QSCXListInfoBean beans;
    
    public QSCXAsnyTask(Context context, Handler handler) {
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
            // Fewer than four strings makes this throw ArrayIndexOutOfBoundsException, which is
            // not an OwnException and so escapes the catch.
            String json = new TaxApiClient(context).queryTaxArrears(params[0], params[1], params[2], params[3]);
            AppLog.info(TAG, "json:" + json);
            // If parsing succeeds the Bundle is returned empty, which is what onPostExecute checks
            // for.
            beans = ResponseParser.getInstance().parseQscxList(json);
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
            Message msg = new Message();
            // Codes 1 to 999 share what 999, with the code carried in arg1 (for example 404);
            // every other code, including 0, gives what 78.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 78;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 77;
            msg.obj = beans;
            handler.sendMessage(msg);
        }
    }

    /**
     * onPostExecute is skipped after a cancel, so this only closes the dialog.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        stopProgressDialog();
    }
    
    /**
     * 
     * 函数名：startProgressDialog 
     * 功能：显示进度条 
     * 参数：
     * 返回类型：void
     */
    private void startProgressDialog(){
        // The dialog is built on first use and reused until stopProgressDialog clears the field.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
    
    /**
     * 
     * 函数名：stopProgressDialog 
     * 功能：取消进度条 
     * 参数：
     * 返回类型：void
     */
    private void stopProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
