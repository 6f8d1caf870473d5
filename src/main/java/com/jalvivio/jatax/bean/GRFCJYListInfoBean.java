/*
 * Generic page of property transaction results: rows of type T plus the total across all pages;
 * type is the only field with a setter.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 个人房产交易列表（分页）
 */
public class GRFCJYListInfoBean<T> {

	private String type;
	private int total;
	private List<T> rows;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public List<T> getRows() {
		return rows;
	}
}
