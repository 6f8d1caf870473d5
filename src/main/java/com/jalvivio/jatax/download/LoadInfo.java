/*
 * Immutable pair of total file size and completed bytes, both int byte counts, returned by
 * Downloader.getDownloaderInfors.
 */
package com.jalvivio.jatax.download;

/**
 * 下载进度：文件大小、已完成的字节数
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
