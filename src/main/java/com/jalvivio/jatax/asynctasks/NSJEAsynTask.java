/*
 * Sends four strings to TaxApiClient.executeCounter off the UI thread, parses the reply with
 * parseNestedPropertyList into a list of PropertyBean and reports to a Handler. The loading dialog
 * is visible from onPreExecute until onPostExecute or onCancelled. Success sends what 24 with the
 * list; a caught OwnException sends what 999 or 25 with the message.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.PropertyBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

public class NSJEAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "NSJEAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * The reference handed to the Handler as msg.obj on success; null if the request failed.
     */
    private List<PropertyBean> beans;
    
    public NSJEAsynTask(Context context, Handler handler) {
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
            // All of params[0] to params[3] are read, so execute must be given at least four
            // strings.
            String json = new TaxApiClient(context).executeCounter(params[0], params[1], params[2], params[3]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseNestedPropertyList(json);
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
        // Presence of the key, not its value, marks failure; an OwnException with code 0 still
        // takes this branch.
        if (bundle.containsKey("statuscode")) {
            int statuscode = bundle.getInt("statuscode");
            Message msg = new Message();
            // Example: code 300 sends what 999 with arg1 300; code 2000 sends what 25 and arg1
            // stays 0.
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 25;
            }
            msg.obj = bundle.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 24;
            msg.obj = beans;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // No publishProgress call exists in this class, so this override only defers to the
        // superclass.
        super.onProgressUpdate(values);
    }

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
            // Nulling after the dismiss lets a repeated call fall through the null check.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
