/*
 * Loads one page of article list data in the background and posts it to a Handler as an
 * ArticleListInfoBean. The flow is: onPreExecute shows a "querying" dialog, doInBackground passes
 * three strings to getPolicyArticleList and parses the JSON, and onPostExecute dismisses the
 * dialog and sends one Message. Errors are carried in the returned Bundle under "statuscode" and
 * "msg"; an empty Bundle means the beans field holds the result.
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

public class SSZCListAsnyTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "SSZCListAsnyTask";
    private Context context;
    private Handler handler;
    /**
     * Filled on the worker thread and sent as message.obj on success; null when an OwnException
     * occurred.
     */
    private ArticleListInfoBean beans;
    private LoadingDialog progressDialog;

    public SSZCListAsnyTask(Context context, Handler handler) {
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
            // Uses exactly the first three arguments; supplying fewer throws
            // ArrayIndexOutOfBoundsException, which is not caught.
            String json = new TaxApiClient(context).getPolicyArticleList(strings[0], strings[1], strings[2]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseArticleListResult(json);
        } catch (OwnException e) {
            e.printStackTrace();
            // Failure is detected later by this key existing, so a code of 0 is still reported as
            // failure.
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
            // A code from 1 to 999, for example 401, yields what 999 with arg1 401; codes outside
            // that range yield what 37 and carry only the message.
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
        // Cancelling skips onPostExecute, so the dialog must be closed from this path.
        stopProgressDialog();
    }

    private void startProgressDialog() {
        // The field is reset on dismissal, so each run creates its dialog afresh.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Guarded so a second call after dismissal does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
