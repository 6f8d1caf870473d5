/*
 * Fetches one article's detail on a worker thread behind a "querying" dialog and hands the parsed
 * bean to a Handler. params[0] picks which API call to make, and the later params are the
 * arguments for that call. All branches share one parse step and one Bundle convention. Any
 * OwnException from the request or the parse fills "statuscode" and "msg". onPostExecute closes
 * the dialog and posts the error or success message.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.ArticleInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

/**
 * 文章详细
 */
public class ArticleDetailAsynTask extends AsyncTask<String, Object, Bundle> {
    private static final String TAG = "ArticleDetailAsynTask";
    private LoadingDialog progressDialog;
	private Context context;
    private Handler handler;
	private ArticleInfoBean bean;
    
    public ArticleDetailAsynTask(Context context,Handler handler){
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
        	// params[0] must be non-null, since equals is called on it. Each branch builds its own
        	// client. "szzc" reads params[1] and params[2], and every other branch reads only
        	// params[1]. A key matching none of the five leaves json null, and that null is still
        	// passed to parseArticle.
        	if(params[0].equals("swgg")){
        		json = new TaxApiClient(context).getPublicDetail(params[1]);
        	}else if(params[0].equals("fczc")){
        		json = new TaxApiClient(context).getPolicyContentForHt(params[1]);
        	}else if(params[0].equals("sszc")){
        		json = new TaxApiClient(context).getPolicyArticle(params[1]);
        	}else if(params[0].equals("szzc")){
        		json = new TaxApiClient(context).getTaxKnowledgeArticle(params[1],params[2]);
        	}else if(params[0].equals("summary")){
        		json = new TaxApiClient(context).getTaxKnowledgeDetail(params[1]);
        	}
            AppLog.info(TAG, "json:" + json);
            // bean is set on the worker thread and read in onPostExecute on the main thread.
            bean = ResponseParser.getInstance().parseArticle(json);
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
        // For example, a status of 404 posts what 999 with arg1 404, while a status of 1000 posts
        // what 74. Both carry the exception message.
        if (result.containsKey("statuscode")) {
			// 返回400，资源没有找到，404等，网络不好进行提示
			int status = result.getInt("statuscode");
			Message msg = new Message();
			if (status > 0 && status < 1000) {
				msg.what = 999;
				msg.arg1 = status;
			} else {
				msg.what = 74;
			}
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
        } else {
        	// 发送结果
        	Message msg = new Message();
        	// Sent only when the Bundle is empty; obj is the bean parsed on the worker thread.
        	msg.what = 73;
        	msg.obj = bean;
			handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    /**
     * AsyncTask runs this instead of onPostExecute once the task is cancelled, so the dialog needs
     * closing here too.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        stopProgressDialog();
    }

	/**
	 * 打开进度条对话框
	 */
	private void startProgressDialog() {
        // A cancelable dialog is built once while the field is null; show is called every time.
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
        // Null-guarded so that cancellation and normal completion can both call it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}

}
