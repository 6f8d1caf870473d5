/*
 * Loads a page of articles on a worker thread behind a "querying" dialog and gives the parsed list
 * bean to a Handler. params[0] selects the API call, and fixed positions in params supply its
 * arguments. The parsed result is kept in the beans field. The returned Bundle stays empty on
 * success and holds "statuscode" and "msg" after an OwnException. onPostExecute closes the dialog
 * and posts one Message according to the Bundle.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ArticleListInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 文章列表
 */
public class ArticleListAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "ArticleListAsynTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
	/**
	 * Filled on the worker thread and read in onPostExecute as the success payload.
	 */
	private ArticleListInfoBean beans;
    
    public ArticleListAsynTask(Context context,Handler handler){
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
        String json = null;
        Bundle bundle = new Bundle();
        try {
        	// Every matched key reads params[4] and params[5], so the caller must pass at least
        	// six strings even for "swgg" and "sszc", which skip params[2] and params[3]. Any
        	// other key leaves json null, and that null goes to the parser.
        	if(params[0].equals("swgg")){
            	json = new TaxApiClient(context).getPublicList(params[1],params[4],params[5]);
        	}else if(params[0].equals("sszc")){
        		json = new TaxApiClient(context).getPolicyArticleList(params[1],params[4],params[5]);
        	}else if(params[0].equals("szzc")){
        		json = new TaxApiClient(context).getTaxKnowledgeArticleList(params[1],params[2],params[3],params[4],params[5]);
        	}
            AppLog.info(TAG, "json:" + json);
            beans = ResponseParser.getInstance().parseArticleListResult(json);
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
        // Status 1 to 999 maps to what 999 with the code in arg1; for example, 503 gives arg1 503.
        // Anything else, such as 0, maps to what 37.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 37;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
        	// Success path, taken when no exception left a "statuscode" key; obj is the parsed
        	// list bean.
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
        super.onCancelled();
        stopProgressDialog();
    }

	/**
	 * 打开进度条对话框
	 */
	private void startProgressDialog() {
        // The dialog is created only once per task and is cancelable by the user.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage(context.getString(R.string.dialog_quering));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	private void stopProgressDialog() {
        // Dismisses and forgets the dialog; calling it with no dialog does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
