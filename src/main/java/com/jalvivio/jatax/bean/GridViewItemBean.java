/*
 * Grid menu entry made of a title and an icon resource id.
 */
package com.jalvivio.jatax.bean;

/**
 * 宫格菜单项：标题、图标
 */
public class GridViewItemBean {

	private String title;
	private int img;

	/**
	 * img must not be null because it is unboxed to int; the third argument is not stored.
	 */
	public GridViewItemBean(String title, Integer img, Object data) {
		this.title = title;
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public int getImg() {
		return img;
	}
}
