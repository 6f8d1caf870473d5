/*
 * Decides whether a file name is an image by its extension, ignoring case.
 */
package com.jalvivio.jatax.util;

import android.text.TextUtils;

public class ImageFileUtil {
	/** 判断是否为图像文件（通过扩展名） */
	public static boolean isImageFile(String fileName) {
		boolean isImageFile = false; // 标志位
		String[] picSuffixs = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" }; // 待判断的图像文件扩展名
		// 如果文件路径不空且包含"."
		if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
			// The suffix starts at the last dot, so "a.tar.PNG" yields ".PNG", which matches; a
			// null or empty name, or one with no dot, returns false.
			String suffix = fileName.substring(fileName.lastIndexOf(".")); // .后缀名
			for (int i = 0; i < picSuffixs.length; i++) {
				if (picSuffixs[i].equalsIgnoreCase(suffix)) {
					isImageFile = true; // 存在满足的图像文件扩展名，修改标志位
					break;
				}
			}
		}
		return isImageFile;
	}
}
