/*
 * Runs an invoice query off the UI thread and reports the outcome to a Handler. onPreExecute shows
 * a loading dialog. doInBackground fetches the JSON and parses it into bean. onPostExecute hides
 * the dialog, then sends what 105 with the bean or a failure Message. The returned Bundle is empty
 * on success and holds "statuscode" and "msg" only after an OwnException.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.InvoiceResultBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 
 * 类名：InvoiceInfoTask
 * 功能：发票查询AsyncTask类
 *
 */
public class InvoiceInfoTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "InvoiceInfoTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Written on the worker thread and read in onPostExecute; null when the query failed.
     */
    private InvoiceResultBean bean;
    
    public InvoiceInfoTask(Context context, Handler handler) {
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
            // Needs at least four strings; fewer throw ArrayIndexOutOfBoundsException, which this
            // catch does not handle.
            String json = new TaxApiClient(context).queryInvoice(params[0], params[1], params[2], params[3]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseInvoiceResult(json);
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
            // Codes 1 to 999 go out as what 999 with the code in arg1, so 404 gives what 999, arg1
            // 404; 0, negatives and 1000 and up give what 106.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 106;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 105;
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
        // AsyncTask calls this instead of onPostExecute after a cancel, so this is the only place
        // the dialog closes then, and the Handler gets nothing.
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
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_waiting));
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
            // Cleared so a later start builds a fresh dialog and a repeated stop does nothing.
            progressDialog = null;
        }
    }
}
