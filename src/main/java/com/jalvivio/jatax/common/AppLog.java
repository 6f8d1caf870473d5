/*
 * Wraps Log so info, debug and error output appears only while logEnabled is true; prefixing an
 * empty string makes a null msg print as the text null.
 */
package com.jalvivio.jatax.common;

import android.util.Log;

/**
 * 日志输出
 */
public class AppLog {

	/** 是否输出日志（关闭时安装崩溃处理） */
	public static boolean logEnabled = false;

	/** 调试开关：开启时保留上传的压缩包备份 */
	public static boolean consoleEnabled = false;

	public static void info(String tag, String msg) {
		if (logEnabled) {
			Log.i(tag, "" + msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (logEnabled) {
			Log.d(tag, "" + msg);
		}
	}

	public static void error(String tag, String msg) {
		if (logEnabled) {
			Log.e(tag, "" + msg);
		}
	}
}
