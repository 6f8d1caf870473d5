/*
 * Manages a separate notice.db SQLite file through OrmLite, with one table generated from the
 * PopupNoticeBean mapping. Creation builds that table, and an upgrade drops and rebuilds it.
 * getNoticetDao hands out a DAO for the table, created once per helper instance.
 */
package com.jalvivio.jatax.notice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalvivio.jatax.bean.PopupNoticeBean;

import java.sql.SQLException;

public class NoticeDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "notice.db";
	private static final int DATABASE_VERSION = 1;

	// 公告消息表数据库查询对象
	private Dao<PopupNoticeBean, Integer> noticeDao = null;// 公告消息表

	public NoticeDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// A failure here is only logged, so the database still opens without the table.
			TableUtils.createTable(connectionSource, PopupNoticeBean.class);
		} catch (SQLException e) {
			Log.e(NoticeDbHelper.class.getName(),
					"Unable to create datbases", e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Drop the tables and recreate.
			TableUtils.dropTable(connectionSource, PopupNoticeBean.class, true);
			onCreate(database, connectionSource);

		} catch (SQLException e) {
			Log.e(NoticeDbHelper.class.getName(),
					"Unable to upgrade database from version " + oldVersion
							+ " to new " + newVersion, e);
		}

	}

	// 公告信息
	public Dao<PopupNoticeBean, Integer> getNoticetDao() throws SQLException {
		// The first call asks OrmLite for the DAO, and later calls reuse the cached one.
		if (noticeDao == null) {
			noticeDao = getDao(PopupNoticeBean.class);
		}
		return noticeDao;
	}
}
