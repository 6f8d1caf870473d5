/*
 * Fetches the detail list of a counseling appointment from one string parameter and sends the
 * parsed list to a Handler. onPreExecute shows a cancelable loading dialog, and doInBackground
 * calls the API and the parser. onPostExecute closes the dialog before sending what 46 with the
 * list or a failure message. The Bundle returned by doInBackground carries only failure
 * information; the list itself passes through the beans field.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.ZXYYDetailInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.util.List;

/**
 * 咨询预约明细
 *
 */
public class ZXYYDetailAsnyTask extends AsyncTask<String, Object, Bundle> {
	private static final String TAG = "ZXYYDetailAsnyTask";
    private Context context;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Null if the request or the parse throws, and in that case it is never sent.
     */
    private List<ZXYYDetailInfoBean> beans;

    public ZXYYDetailAsnyTask(Context context, Handler handler) {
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
            // Only the first parameter is used. An empty array throws before the API is called,
            // and that exception is not the OwnException caught below.
            String json = new TaxApiClient(context).getCounselingDetail(params[0]);
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseZxyyDetailList(json);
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
            // Same mapping as the other tasks: 1 to 999 goes out as 999 with the code in arg1, and
            // any other code goes out as 47.
            if (err > 0 && err < 1000) {
                msg.what = 999;
                msg.arg1 = err;
            } else
                msg.what = 47;
            msg.obj = result.getString("msg");
            handler.sendMessage(msg);
        } else {
            Message message = new Message();
            message.what = 46;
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
        stopProgressDialog();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Creates the dialog on first use only and reuses it afterwards; show is called each time,
     * whether the dialog is new or reused.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }
}
