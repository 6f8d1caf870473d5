package com.jalvivio.jatax.util;

import com.jalvivio.jatax.common.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final String TAG = ZipUtil.class.getSimpleName();

	/**
	 * 压缩fileList中的文件，保存至zipFile
	 *
	 * @param fileList
	 *            待压缩的文件或文件夹的列表
	 * @param zipFile
	 *            以zip为后缀的输出文件
	 * @throws IOException
	 *             压缩过程中的异常隐射
	 */
	public static void zipFiles(Collection<File> fileList, File zipFile)
			throws IOException {
		// Output is buffered in 1 MB blocks. Closing the ZipOutputStream at the end finishes the
		// archive, so the file is incomplete until close runs. If anything fails, the file is
		// closed and deleted, so no incomplete archive is left for upload.
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
				fos, 1024 * 1024));
		boolean finished = false;
		try {
			for (File file : fileList) {
				addToZip(file, zos, ""); // 处理单结构
			}
			zos.close();
			finished = true;
		} finally {
			if (!finished) {
				fos.close();
				zipFile.delete();
			}
		}
	}

	/**
	 * 将源文件file及目录结构添加到zip文件中
	 *
	 * @param file
	 *            待压缩的文件
	 * @param zos
	 *            ZipOutputStream对象
	 * @param dirName
	 *            文件的相对路径（即压缩包内路径）
	 * @throws FileNotFoundException
	 *             找不到文件
	 * @throws IOException
	 *             压缩错误
	 */
	private static void addToZip(File file, ZipOutputStream zos, String dirName)
			throws FileNotFoundException, IOException {
		// Top-level items get their bare name. Nested items are prefixed with the parent's entry
		// name and File.separator, so "photos" and "a.jpg" give "photos/a.jpg".
		String entryName = dirName + (dirName.trim().length() == 0 ? ""
				: File.separator) + file.getName(); // '\'或'/'表示目录结构，
		AppLog.info(TAG, "ZipEntry name = " + entryName);
		// A folder gets no entry of its own, only its files do, so an empty folder adds nothing to
		// the archive.
		if (file.isDirectory()) { // 文件夹类型
			File[] files = file.listFiles();
			for (File child : files) {
				addToZip(child, zos, entryName); // 子目录处理
			}
		} else { // 文件类型
			byte[] buffer = new byte[1024 * 1024]; // 1M
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file), 1024 * 1024);
			// Each entry is opened before its bytes are copied and closed after, so every file's
			// data lands in its own entry.
			try {
				zos.putNextEntry(new ZipEntry(entryName));
				int len = 0;
				while ((len = bis.read(buffer)) != -1) {
					zos.write(buffer, 0, len);
				}
			} finally {
				bis.close();
			}
			zos.flush(); // flush buffered data
			zos.closeEntry();
		}
	}

}
