/*
 * Describes one item of a property transaction form and holds the user's answer for it. The
 * descriptive fields give its key, label, type, hint text, whether it is required and its maximum
 * length. The nested content object carries what the user typed and the image paths they picked.
 */
package com.jalvivio.jatax.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人房产交易材料项：文字项或图片项
 */
public class GRFCJYCLInfoBean {

	private String key;
	private String name;
	private String type;
	private String text;
	private boolean required;
	private int maxLength;
	/**
	 * Initialized here, so on a normally constructed object getContent never returns null.
	 */
	private FCJYContentBean content = new FCJYContentBean();

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public boolean isRequired() {
		return required;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public FCJYContentBean getContent() {
		return content;
	}

	/**
	 * 用户填写的内容：文字及图片路径
	 */
	public static class FCJYContentBean {

		private String text;
		/**
		 * Returned as is, not copied, so callers add and remove image paths on this list directly.
		 */
		private List<String> pathList = new ArrayList<String>();

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public List<String> getPathList() {
			return pathList;
		}
	}
}
