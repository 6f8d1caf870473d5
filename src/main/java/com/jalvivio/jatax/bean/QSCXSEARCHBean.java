/*
 * Immutable pair of a search type code and its display name, set only through the constructor;
 * same shape as NSTypeBean.
 */
package com.jalvivio.jatax.bean;

/**
 * 类型（代码, 名称）
 */
public class QSCXSEARCHBean {

	private String type;
	private String tname;

	public QSCXSEARCHBean(String type, String tname) {
		this.type = type;
		this.tname = tname;
	}

	public String getType() {
		return type;
	}

	public String getTname() {
		return tname;
	}
}
