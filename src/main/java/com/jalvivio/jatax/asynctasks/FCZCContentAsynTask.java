/*
 * Fetches one policy article for the first execute argument through
 * TaxApiClient.getPolicyContentForHt, parses it into an ArticleInfoBean and sends it to the
 * caller's Handler. A querying dialog is shown in onPreExecute and closed in onPostExecute or
 * onCancelled. The worker thread reports failure only through the statuscode and msg keys of the
 * returned Bundle. On success it reports through the bean field, which onPostExecute reads.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 政策内容AsynTask
 * 
 */
public class FCZCContentAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "FCZCContentAsynTask";

    private Context context;
    private Handler handler;

    /** 等待框 */
    private LoadingDialog progressDialog;

    /**
     * Holds the parsed article; it is sent only when the Bundle has no statuscode.
     */
    private ArticleInfoBean bean;

    public FCZCContentAsynTask(Context context, Handler handler) {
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
        // Empty on success; the catch block is the only place that writes to it.
        Bundle bundle = new Bundle();

        try {
            TaxApiClient client = new TaxApiClient(context);
            // params[0] is required; the article is requested by this single argument.
            String json = client.getPolicyContentForHt(params[0]);
            AppLog.info(TAG, "json:" + json);
            bean = ResponseParser.getInstance().parseArticle(json);

        } catch (OwnException e) {
            e.printStackTrace();
            // Only OwnException is turned into a reported failure.
            bundle.putInt("statuscode", e.getErrorCode());
            bundle.putString("msg", e.getMessage());
        }
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        // Closes the dialog before the Handler is notified.
        stopProgressDialog();
        if (result.containsKey("statuscode")) {
            int statuscode = result.getInt("statuscode");
            Message msg = new Message();
            // Codes 1 to 999 map to what 999 with arg1 set to the code; others map to what 74 with
            // arg1 0. For example, 403 gives (999, 403) and 2000 gives (74, 0).
            if (statuscode > 0 && statuscode < 1000) {
                msg.what = 999;
                msg.arg1 = statuscode;
            } else {
                msg.what = 74;
            }
            // obj is the exception message, possibly null.
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            // Success: what 73 with the ArticleInfoBean as obj.
            msg.what = 73;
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
        // onPostExecute does not run after cancel, so only the dialog is closed.
        super.onCancelled();
        stopProgressDialog();
    }

    /** 启动等待框 */
    private void startProgressDialog() {
        // Built once per task and shown with the querying string resource.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /** 停止等待框 */
    private void stopProgressDialog() {
        // Clearing the field after dismiss lets this be called from both ending paths.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
