/*
 * Downloads the notices not yet read, stores each one in the local database through an ORMLite
 * Dao, and then sends the list to a Handler. Network and parse failures become an error message
 * with code 15 or 999. Database errors are caught inside and do not change the outcome, so what 14
 * is still sent with the downloaded list. Once the helper is created, the finally block closes it
 * whether saving succeeds or not.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.notice.NoticeDbHelper;
import com.jalvivio.jatax.parser.ResponseParser;
import com.jalvivio.jatax.view.LoadingDialog;

import java.sql.SQLException;
import java.util.List;

public class TCGGAsynTask extends AsyncTask<Void, Object, Bundle> {
	private static final String TAG = "TCGGAsynTask";
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Filled on the worker thread and sent from onPostExecute; null when the download or parse
	 * fails.
	 */
	private List<PopupNoticeBean> beans;
	private Dao<PopupNoticeBean,Integer> noticeDao;//PopupNotice所对应的Dao
	private NoticeDbHelper dbHelper;//获取Dao的工具类

	public TCGGAsynTask(Context context,Handler handler) {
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
	protected Bundle doInBackground(Void... params) {
		Bundle bundle = new Bundle();
		try {
			String json = new TaxApiClient(context).getNoticesExcludingRead();
			AppLog.info(TAG, "json:" + json);
			beans = ResponseParser.getInstance().parsePopupNotices(json);
			// Created only after the download and parse succeed, so an OwnException skips the
			// database entirely.
			dbHelper = new NoticeDbHelper(context);//创建帮助类
			try {
				noticeDao = dbHelper.getNoticetDao();//获取Dao
                // A null or empty list saves nothing. Each bean is inserted with its own create
                // call, so if one insert throws, the rest are skipped and the catch below runs.
                if(beans!=null&&beans.size()>0)
                	for(PopupNoticeBean bean:beans)
                		noticeDao.create(bean);
			} catch (SQLException e) {
				e.printStackTrace();
				// saving failed: clear the stored notices
				try {
					// The delete has no where clause, so every stored notice is removed, not only
					// this batch. There is nothing to delete when the Dao itself could not be had.
					if (noticeDao != null)
						noticeDao.deleteBuilder().delete();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			} finally {
				dbHelper.close();
			}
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
		if(result.containsKey("statuscode"))
		{
			int err = result.getInt("statuscode");
			Message msg=new Message();
			// Codes 1 to 999 become what 999 with the code in arg1; any other code, such as 0 or
			// 1000, becomes 15.
			if(err>0&&err<1000)
			{
				msg.what= 999;
				msg.arg1=err;
			}else
				msg.what= 15;
			msg.obj = result.getString("msg");
			handler.sendMessage(msg);
		}else
		{
			Message message = new Message();
			message.what = 14;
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
	
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage("公告查询中");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}
}
