/*
 * One page of articles plus the total across all pages; ArticleListActivity appends the rows and
 * stops loading more once its list reaches that total.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 文章列表（分页）
 */
public class ArticleListInfoBean {

	private String type;
	private int total;
	private List<ArticleInfoBean> rows;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public List<ArticleInfoBean> getRows() {
		return rows;
	}
}
