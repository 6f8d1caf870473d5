/*
 * Loads the notices whose expireAt is later than the current time from the local ORMLite database
 * and stores them in AppState as the shown notices. All work happens in doInBackground. The
 * returned Bundle is always empty and onPostExecute does nothing, so callers see the result only
 * through AppState. Database errors are printed and leave AppState unchanged.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.jalvivio.jatax.bean.PopupNoticeBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.notice.NoticeDbHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 本地数据库通知查询AsynTask
 * 
 */
public class DbQueryNoticeTask extends AsyncTask<Void, Object, Bundle> {
    private static final String TAG = "DbQueryNoticeTask";

    private Context context;
    /** dao查询通知 */
    private Dao<PopupNoticeBean, Integer> noticeDao;
    private NoticeDbHelper dbHelper;

    private List<PopupNoticeBean> noticeBeans;

    public DbQueryNoticeTask(Context context) {
        this.context = context;
        // The helper is created here but closed in doInBackground's finally block, so each
        // instance supports one query run.
        dbHelper = new NoticeDbHelper(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        Bundle bundle = new Bundle();

        try {
            noticeDao = dbHelper.getNoticetDao();
            // The current time is formatted as text for comparison. If expireAt is stored as text,
            // the comparison is textual and only follows time order when stored values use this
            // same zero-padded layout.
            String current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            // 数据库未过期的通知
            noticeBeans = noticeDao.queryBuilder().where().gt("expireAt", current).query();

            AppLog.info(TAG, "本地保存的通知条数： " + noticeBeans.size());

            // Replaces AppState's shown notices with the query result; when an SQLException is
            // thrown this line is skipped and the earlier value stays.
            AppState.getInstance().setShownNotices(noticeBeans);

        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            // Runs after both success and failure, so the helper is closed even when the query
            // throws.
            dbHelper.close();
        }

        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
