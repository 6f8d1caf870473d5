/*
 * Single static list of selected photos; all code reading it sees the same entries until someone
 * clears it.
 */
package com.jalvivio.jatax.photo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选中的图片（选图界面与表单界面共用）
 */
public class PhotoSelection {

	public static final List<PhotoItem> selected = new ArrayList<PhotoItem>();
}
