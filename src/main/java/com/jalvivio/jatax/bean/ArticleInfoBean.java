/*
 * One article as received: id, title, type, content and attachments. ArticleListActivity reads the
 * id and title and passes the id on as a string extra.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 文章（公告、政策、知识）
 */
public class ArticleInfoBean {

	private int id;
	private String title;
	private String type;
	private String content;
	private List<Attachment> attachments;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * 附件：名称及下载地址
	 */
	public static class Attachment {

		private String text;
		private String url;

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}
	}
}
