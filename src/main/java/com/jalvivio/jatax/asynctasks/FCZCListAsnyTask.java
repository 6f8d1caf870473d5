/*
 * Fetches one page of a public article list with three string arguments through
 * TaxApiClient.getPublicList, parses it into an ArticleListInfoBean and sends it to the caller's
 * Handler. onPreExecute shows a querying dialog, doInBackground makes the request on a worker
 * thread, and onPostExecute closes the dialog and reports. The parsed list is tagged with the
 * first argument before it is returned. Failures travel in the returned Bundle, while success
 * travels through the beans field.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 政策列表AsynTask
 * 
 */
public class FCZCListAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "FCZCListAsnyTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;

    /**
     * Set on the worker thread; sent as obj only on success.
     */
    private ArticleListInfoBean beans;

    public FCZCListAsnyTask(Context context, Handler handler) {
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
        // Filled only in the catch block, so an empty Bundle signals success to onPostExecute.
        Bundle bundle = new Bundle();

        try {
            TaxApiClient client = new TaxApiClient(context);
            // execute must receive at least three strings, since params[0] through params[2] are
            // read directly.
            String json = client.getPublicList(params[0],params[1],params[2]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseArticleListResult(json);
            // Stamps the parsed list with params[0], the same first argument sent to
            // getPublicList, so the receiver can read which type it asked for.
            beans.setType(params[0]);

        } catch (OwnException e) {
            e.printStackTrace();
            // Only OwnException is reported; its code and message go into the Bundle.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Dialog closes first on every completed run.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 give what 999 and set arg1 to the code; anything else gives what 37
            // with arg1 0. For example, 404 gives (999, 404) and -1 gives (37, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 37;
            }
            // obj is the exception message, or null if it had none.
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 36, obj the ArticleListInfoBean with its type set.
            msg.what = 36;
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
        // Cancel path: no Message, only the dialog is closed.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Lazily created once; the querying text comes from resources.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Resetting to null lets both ending paths call this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
