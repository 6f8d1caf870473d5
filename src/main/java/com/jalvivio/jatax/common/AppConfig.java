/*
 * Static settings: folders and a zip path under the external storage root, built once when the
 * class loads, plus the SQLite database and table names. Folder paths end with a slash so a file
 * name can be appended directly; the fields are public and not final.
 */
package com.jalvivio.jatax.common;

import android.os.Environment;

/**
 * 应用的存储路径与数据库表名
 */
public class AppConfig {

	/** 升级安装包的下载目录 */
	public static String appDir = Environment.getExternalStorageDirectory() + "/jatax/apk/";
	/** 附件下载目录 */
	public static String downloadDir = Environment.getExternalStorageDirectory() + "/jatax/download/";
	/** 房产交易材料的照片目录 */
	public static String picDir = Environment.getExternalStorageDirectory() + "/jatax/pic/";
	/** 上传压缩包的备份目录 */
	public static String backupDir = Environment.getExternalStorageDirectory() + "/jatax/backup/";
	/** 上传的压缩包 */
	public static String zipPath = Environment.getExternalStorageDirectory() + "/jatax/upload.zip";

	public static String databaseName = "jatax.db";
	/** 下载缓存表 */
	public static String downloadTableName = "download_info";
	public static String serviceTableName = "service_info";
}
