/*
 * One policy or knowledge category with its name and summary; fatherId refers to a parent category
 * by its id.
 */
package com.jalvivio.jatax.bean;

/**
 * 政策/知识分类
 */
public class SSZCTypeBean {

	private int id;
	private String classifyName;
	private int fatherId;
	private String summarize;

	public int getId() {
		return id;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public int getFatherId() {
		return fatherId;
	}

	public String getSummarize() {
		return summarize;
	}
}
