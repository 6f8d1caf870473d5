/*
 * Mutable group of photos sharing one parent folder, with that folder's short name; photos starts
 * empty.
 */
package com.jalvivio.jatax.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹：名称及其中的图片
 */
public class FolderInfo {

	public String name;
	public List<PhotoItem> photos = new ArrayList<PhotoItem>();
}
