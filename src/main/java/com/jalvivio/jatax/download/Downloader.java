/*
 * Splits one URL download into byte ranges, one per thread, and writes each into a preallocated
 * local file, saving each range's progress in the download table keyed by URL so a later
 * Downloader for that URL resumes. getDownloaderInfors must run before download, which does
 * nothing while infos is null. state goes to DOWNLOADING in download, PAUSE in pause, and back to
 * INIT once the shared complete count, summed through the synchronized addComplete, reaches
 * fileSize.
 */
package com.jalvivio.jatax.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点续传下载：每个线程的起止位置和已完成字节数按url保存在下载缓存表中，
 * 进度以 what 997 发给handler（arg2 已完成的总字节数）
 */
public class Downloader {
	private static final String TAG = "Downloader";
	private static final int TIMEOUT = 15 * 1000;

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private DownloadDbHelper dbHelper;
	private int fileSize;
	private int complete;
	private List<ThreadInfo> infos;
	/**
	 * Volatile so download threads see pause or reset without a lock; each thread checks it before
	 * every read.
	 */
	private volatile int state = INIT;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.dbHelper = new DownloadDbHelper(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 取得下载信息：首次下载时向服务器取文件大小、建立本地文件并分配各线程的下载段；
	 * 否则读取保存的进度（下载中则返回当前进度）
	 */
	public LoadInfo getDownloaderInfors() {
		// While threads run, the counters in memory are current, so the table is not read again.
		if (state == DOWNLOADING) {
			return new LoadInfo(fileSize, complete);
		}
		infos = getInfos(urlstr);
		if (infos.isEmpty()) {
			init();
			// Example: fileSize 1000 and threadcount 3 give range 333 and segments 0-332, 333-665
			// and 666-999; the last segment takes the remainder.
			int range = threadcount > 0 ? fileSize / threadcount : 0;
			// If no size was read, fileSize is 0 or -1, no segment is made, nothing is saved and
			// download starts no threads.
			for (int i = 0; fileSize > 0 && i < threadcount; i++) {
				int end = (i == threadcount - 1) ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new ThreadInfo(i, i * range, end, 0));
			}
			saveInfos(infos);
			complete = 0;
		} else {
			// Resuming: size and progress are rebuilt from the saved rows, e.g. 0-332 with 100
			// done and 333-665 with 50 done give fileSize 666 and complete 150.
			fileSize = 0;
			complete = 0;
			for (ThreadInfo info : infos) {
				fileSize += info.endPos - info.startPos + 1;
				complete += info.completeSize;
			}
		}
		return new LoadInfo(fileSize, complete);
	}

	/**
	 * 取文件大小并建立同样大小的本地文件。请求在另一线程中执行，本方法等待其结束
	 */
	private void init() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(urlstr).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("GET");
					fileSize = connection.getContentLength();
					// getContentLength gives -1 when the server sends no length; then no local
					// file is made.
					if (fileSize > 0) {
						File file = new File(localfile);
						RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
						// Sizing the file up front lets each thread seek to its own offset and
						// write there.
						accessFile.setLength(fileSize);
						accessFile.close();
					}
				} catch (Exception e) {
					AppLog.error(TAG, "init " + urlstr + " : " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		// Cleared before the request so a failure leaves 0, not an earlier size; join then makes
		// the thread's write visible here.
		fileSize = 0;
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			AppLog.error(TAG, "init interrupted");
		}
	}

	/**
	 * 开始（或从保存的位置继续）下载
	 */
	public void download() {
		if (infos != null) {
			// A second call while running returns, so segments are not fetched twice at once.
			if (state == DOWNLOADING) {
				return;
			}
			state = DOWNLOADING;
			for (ThreadInfo info : infos) {
				new DownloadThread(info).start();
			}
		}
	}

	public void pause() {
		// Threads stop before their next read; progress already saved stays for resuming.
		state = PAUSE;
	}

	/**
	 * 删除该url保存的进度
	 */
	public void delete(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(AppConfig.downloadTableName, "url=?", new String[] { url });
	}

	public void reset() {
		// Stops no thread directly, but running threads also leave their loops since state is no
		// longer DOWNLOADING.
		state = INIT;
	}

	private synchronized int addComplete(int length) {
		complete += length;
		// Reaching fileSize returns state to INIT, which also ends every other thread's read loop.
		if (complete >= fileSize) {
			// 全部完成
			state = INIT;
		}
		return complete;
	}

	private List<ThreadInfo> getInfos(String url) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows are ordered by thread_id; compelete_size is the column name that saveInfos and
		// updateInfo also use.
		Cursor cursor = db.rawQuery("select thread_id, start_pos, end_pos, compelete_size from "
				+ AppConfig.downloadTableName + " where url=? order by thread_id", new String[] { url });
		while (cursor.moveToNext()) {
			list.add(new ThreadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
		}
		cursor.close();
		return list;
	}

	private void saveInfos(List<ThreadInfo> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (ThreadInfo info : list) {
			db.execSQL("insert into " + AppConfig.downloadTableName
					+ "(thread_id, start_pos, end_pos, compelete_size, url) values (?,?,?,?,?)",
					new Object[] { info.threadId, info.startPos, info.endPos, info.completeSize, urlstr });
		}
	}

	private void updateInfo(int threadId, int completeSize) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", completeSize);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(AppConfig.downloadTableName, values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), urlstr });
	}

	/**
	 * 一个线程的下载段
	 */
	private static class ThreadInfo {
		int threadId;
		int startPos;
		int endPos;
		int completeSize;

		ThreadInfo(int threadId, int startPos, int endPos, int completeSize) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.completeSize = completeSize;
		}
	}

	private class DownloadThread extends Thread {
		private ThreadInfo info;

		DownloadThread(ThreadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// Segment already finished, e.g. 0 + 333 > 332 for range 0-332, so nothing is
			// requested.
			if (info.startPos + info.completeSize > info.endPos) {
				return;
			}
			HttpURLConnection connection = null;
			RandomAccessFile accessFile = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("GET");
				// Requests only the unfinished part, e.g. bytes=100-332 when 100 bytes of 0-332
				// are done.
				connection.setRequestProperty("Range", "bytes=" + (info.startPos + info.completeSize) + "-" + info.endPos);
				accessFile = new RandomAccessFile(localfile, "rw");
				accessFile.seek(info.startPos + info.completeSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[8192];
				int length;
				while (state == DOWNLOADING && (length = is.read(buffer)) != -1) {
					accessFile.write(buffer, 0, length);
					info.completeSize += length;
					// Progress is saved after the bytes are written, so a resume starts from data
					// already in the file.
					updateInfo(info.threadId, info.completeSize);
					Message message = Message.obtain();
					message.what = 997;
					// arg2 carries the combined total from all threads, not only this segment.
					message.arg2 = addComplete(length);
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				AppLog.error(TAG, "download " + urlstr + " : " + e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (accessFile != null) {
						accessFile.close();
					}
				} catch (Exception e) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
