/*
 * Runs an article search off the UI thread and reports the outcome to a Handler as one Message.
 * onPreExecute shows a loading dialog, doInBackground calls the API with three string parameters
 * and parses the JSON, and onPostExecute closes the dialog and picks the message code: 94 with the
 * list bean on success, 95 or 999 on failure. The failure flag crosses threads in the returned
 * Bundle, and the parsed result crosses in the beans field.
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

public class SearchArticleAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "SearchArticleAsynTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    private ArticleListInfoBean beans;

    public SearchArticleAsynTask(Context context, Handler handler) {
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
        Bundle bundle = new Bundle();
        try {
            // Expects at least three parameters, and the first is also stored as the bean's type.
            // Only OwnException is caught, so any other exception is not turned into a failure
            // message.
            String json = new TaxApiClient(context).searchArticles(params[0], params[1], params[2]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseArticleList(json);
            beans.setType(params[0]);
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
            // Error codes 1 to 999 go out as what 999 with the code in arg1; other codes, such as
            // 0 or 1200, use 95.
            if (err > 0 && err < 1000) {
                msg.what = 999;
                msg.arg1 = err;
            } else
                msg.what = 95;
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message message = new Message();
            message.what = 94;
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
        // AsyncTask does not call onPostExecute after cancellation, so this only closes the dialog
        // and no message reaches the handler.
        super.onCancelled();
        stopProgressDialog();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
}
