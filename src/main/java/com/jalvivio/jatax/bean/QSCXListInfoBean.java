/*
 * Arrears query result whose rows are QSCXInfoBean records.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 欠税查询结果
 */
public class QSCXListInfoBean {

	private List<QSCXInfoBean> rows;

	public List<QSCXInfoBean> getRows() {
		return rows;
	}
}
