/*
 * Streams a file through MD5 in 8 KB chunks and returns its 32-character lowercase hex digest, or
 * null if reading fails.
 */
package com.jalvivio.jatax.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件摘要
 */
public class FileDigest {

	/**
	 * 文件的MD5（小写十六进制），失败时返回null
	 */
	public static String computeMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking makes the signed byte 0-255, so -1 prints as ff and padding keeps 10 as
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
