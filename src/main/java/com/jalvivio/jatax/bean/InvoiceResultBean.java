/*
 * Invoice query result: a title plus tip lines. It is Serializable, so it can travel as an intent
 * extra.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发票查询结果
 */
public class InvoiceResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private List<String> tips;

	public String getTitle() {
		return title;
	}

	public List<String> getTips() {
		return tips;
	}
}
