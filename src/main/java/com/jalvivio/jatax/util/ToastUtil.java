package com.jalvivio.jatax.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 消息弹出框
 */
public class ToastUtil {

	/***
	 * 消息弹出框
	 *
	 * @param context
	 *            弹出框所在的Activity
	 * @param message
	 *            显示内容
	 */
	public static void showToast(Context context, CharSequence message) {
		// The one-argument form shows the message for LENGTH_LONG, while showFormattedToast below
		// uses LENGTH_SHORT.
		showToast(context, message, Toast.LENGTH_LONG);
	}

	/***
	 * 消息弹出框
	 *
	 * @param context
	 *            弹出框所在的Activity
	 * @param message
	 *            显示内容
	 * @param duration
	 *            Toast的显示时间
	 */
	public static void showToast(Context context, CharSequence message,
			int duration) {
		// A null or empty message shows nothing, so callers may pass unset text without a blank
		// toast appearing.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		Toast.makeText(context, message, duration).show();
	}

	/***
	 * 消息弹出框
	 *
	 * @param context
	 *            弹出框所在的Activity
	 * @param format
	 *            格式化字符串
	 * @param args
	 *            字符串格式中对应的参数
	 */
	public static void showFormattedToast(Context context, String format,
			Object... args) {
		showToast(context, String.format(format, args), Toast.LENGTH_SHORT);
	}

}
