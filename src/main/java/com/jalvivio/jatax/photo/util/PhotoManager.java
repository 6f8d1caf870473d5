/*
 * Singleton that queries the media store for image paths, drops those ImageFileUtil rejects, and
 * groups the rest by parent directory into FolderInfo objects. init must supply a Context before
 * the first getFolders call, since loadFolders uses it. Results are cached until getFolders is
 * called with refresh true.
 */
package com.jalvivio.jatax.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalvivio.jatax.util.ImageFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机中的图片，按所在文件夹分组
 */
public class PhotoManager {

	private static PhotoManager instance;

	private Context context;
	private List<FolderInfo> folders;

	public static synchronized PhotoManager getInstance() {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * @param refresh true 重新读取；false 使用已读取的结果（尚未读取时读取）
	 */
	public List<FolderInfo> getFolders(boolean refresh) {
		if (refresh || folders == null) {
			folders = loadFolders();
		}
		return folders;
	}

	private List<FolderInfo> loadFolders() {
		// LinkedHashMap keeps folders in the order their first image appears; keys are absolute
		// paths, so same-named folders stay apart.
		Map<String, FolderInfo> folderMap = new LinkedHashMap<String, FolderInfo>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The query may return null, and then an empty list is returned.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (!ImageFileUtil.isImageFile(path)) {
					continue;
				}
				File dir = new File(path).getParentFile();
				FolderInfo folder = folderMap.get(dir.getAbsolutePath());
				if (folder == null) {
					folder = new FolderInfo();
					folder.name = dir.getName();
					folderMap.put(dir.getAbsolutePath(), folder);
				}
				folder.photos.add(new PhotoItem(path));
			}
			cursor.close();
		}
		return new ArrayList<FolderInfo>(folderMap.values());
	}
}
