/*
 * Immutable path of one image file; equality is object identity since equals is not overridden.
 */
package com.jalvivio.jatax.photo.util;

/**
 * 手机上的一张图片
 */
public class PhotoItem {

	private String path;

	public PhotoItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
