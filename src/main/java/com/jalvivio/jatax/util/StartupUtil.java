/*
 * Creates the download and backup directories from AppConfig, with any missing parents;
 * directories that already exist are left as they are.
 */
package com.jalvivio.jatax.util;

import android.content.Context;

import com.jalvivio.jatax.common.AppConfig;

import java.io.File;

/**
 * 进入主界面前的准备
 */
public class StartupUtil {

	/**
	 * 建立应用的存储目录
	 */
	public static void prepare(Context context) {
		new File(AppConfig.downloadDir).mkdirs();
		new File(AppConfig.backupDir).mkdirs();
	}
}
