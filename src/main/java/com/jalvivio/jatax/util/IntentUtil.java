/*
 * Stateless static helpers: launching activities, files and URLs through intents, recursive
 * deletion, package and running-service queries, network checks through ConnectivityManager,
 * screen metrics, sizing a ListView to its rows, and a timestamp string.
 */
package com.jalvivio.jatax.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 界面跳转、文件、网络和屏幕等常用方法
 */
public class IntentUtil {

	/**
	 * 打开界面，标题放在 extra "title" 中
	 */
	public static void startActivity(Context context, Class<?> cls, String title) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 打开界面并关闭当前界面
	 */
	public static void openActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
		// With a non-Activity context the new screen is started and nothing is finished.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * context must be an Activity or the cast throws ClassCastException; the result arrives in
	 * that activity's onActivityResult.
	 */
	public static void startForResult(Context context, Class<?> cls, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
	}

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * 用系统中能打开该类型的应用打开文件，类型由扩展名决定
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context, such as a service or application context, start
		// the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 删除文件或目录（含其中的全部内容）
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Children go first because File.delete fails on a non-empty directory; listFiles returns
		// null on an I/O error.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child.getAbsolutePath());
				}
			}
		}
		// The return value is that of deleting path itself; results for its children are not
		// returned.
		return file.delete();
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, which plain
		// startActivity calls can reach.
		List<?> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// isAvailable can be true before the network is connected; isNetworkConnected below tests
		// connection.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// True only when the active network is connected Wi-Fi; connected mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; className must be a full name such as
		// com.jalvivio.jatax.service.NetStateService.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (className.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Throws NameNotFoundException if the package lookup fails, so callers must handle it.
	 */
	public static String getVersionName(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 屏幕宽度
	 */
	public static int getScreenWidth(Activity activity) {
		// Pixels in the current orientation, so width and height swap when the screen rotates.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度
	 */
	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕密度dpi
	 */
	public static int getScreenDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 按各行高度之和设置ListView的高度（用于ScrollView之中）
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh without a convertView; measure(0, 0) passes UNSPECIFIED for
			// both sides, so the row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, so n rows add n-1 divider heights, e.g. three 100 px rows
		// with 2 px dividers give 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setupWebView(WebView webView) {
		// Only JavaScript is turned on; other settings keep their defaults.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * 当前时间，如 20240131235959
	 */
	public static String currentTimeString() {
		// Uses the default locale and time zone; a formatter per call avoids sharing
		// SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
