package com.jalvivio.jatax.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/** 百度推送的 API Key */
	public static String apiKey = "";

	/** 图片缓存目录 */
	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/jatax/cache/";

	/** 附件下载目录 */
	public static String downloadDir = AppConfig.downloadDir;
}
