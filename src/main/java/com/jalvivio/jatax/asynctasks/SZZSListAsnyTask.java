/*
 * Retrieves one page of articles in the background from five string arguments and returns it to a
 * Handler as an ArticleListInfoBean. First a querying dialog appears. Next
 * getTaxKnowledgeArticleList runs on the worker thread and its JSON is parsed into beans.
 * onPostExecute then dismisses the dialog and sends what 36 with the data or an error Message.
 * OwnException details travel in the returned Bundle.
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

public class SZZSListAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "SZZSListAsnyTask";
    private Context context;
    private Handler handler;
    /**
     * Written on the worker thread, read on the UI thread in onPostExecute; null after a failed
     * request.
     */
    private ArticleListInfoBean beans;
    private LoadingDialog progressDialog;

    public SZZSListAsnyTask(Context context, Handler handler) {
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
            // All five arguments are read; fewer cause an ArrayIndexOutOfBoundsException that
            // escapes the OwnException catch.
            String json = new TaxApiClient(context).getTaxKnowledgeArticleList(strings[0], strings[1], strings[2], strings[3], strings[4]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseArticleListResult(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // The key's existence alone marks failure, so an error code of 0 still goes down the
            // failure path.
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

            // 1 to 999 choose what 999 and copy the code to arg1, so 400 gives arg1 400; 0,
            // negatives and 1000 or more choose what 37.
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
        // After cancel, onPostExecute is skipped, so the dialog is closed here.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // Lazily creates the dialog; a null field after stop means a new one is built next time.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Nothing happens if no dialog is currently held.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
