/*
 * Requests a list with three string arguments in the background, parses it into an
 * ArticleListInfoBean and tags it with the first argument before delivering it. onPreExecute shows
 * a querying dialog, doInBackground does the network call and parse, and onPostExecute dismisses
 * the dialog and messages the Handler. Failure information moves from the worker thread through
 * the returned Bundle; on success the Bundle is empty and the beans field carries the data.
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
 * @ClassName: SWGGAsynTask
 */
public class SWGGAsynTask extends AsyncTask<String, Object, Bundle> {

    /**
     * Holds the parsed list from doInBackground for onPostExecute; null if the request threw.
     */
    private ArticleListInfoBean beans;
    private static final String TAG = "SWGGAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;

    public SWGGAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startProgressDialog();
    }

    @Override
    protected Bundle doInBackground(String... strings) {
        Bundle bundle = new Bundle();
        try {
            // strings[0] is both a request argument and the tag applied below; at least three
            // arguments are needed, or an uncaught ArrayIndexOutOfBoundsException is thrown.
            String json = new TaxApiClient(context).getPublicList(strings[0], strings[1], strings[2]);
            AppLog.info(TAG, "json:" + json);

            beans = ResponseParser.getInstance().parseArticleListResult(json);
            // Stores the first argument on the result so the Handler receiving it can tell which
            // request it answers.
            beans.setType(strings[0]);
        } catch (OwnException e) {
            e.printStackTrace();
            // onPostExecute keys off this entry's presence, so even code 0 is reported as an
            // error.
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
            int statusCode = bundle.getInt("statuscode");
            Message message = new Message();
            // 1 to 999 send what 999 with arg1 as the code, so 404 gives arg1 404; other codes
            // send what 37 with just the message.
            if (statusCode > 0 && statusCode < 1000) {
                message.what = 999;
                message.arg1 = statusCode;
            } else {
                message.what = 37;
            }
            message.obj = bundle.getString("msg");
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 36;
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
        // onPostExecute does not run after cancellation, so the dialog is closed here.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Built once per display; stopProgressDialog clears the reference.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Calling this with no dialog open does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
