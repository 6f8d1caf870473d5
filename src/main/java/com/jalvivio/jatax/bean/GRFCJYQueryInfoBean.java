/*
 * One property transaction application: id, estate address, creation time, type, status and
 * success content, all as strings. It is Serializable, so it can be put in an intent extra.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;

/**
 * 个人房产交易申请记录
 */
public class GRFCJYQueryInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String estateAddress;
	private String createAt;
	private String type;
	private String status;
	private String successContent;

	public String getId() {
		return id;
	}

	public String getEstateAddress() {
		return estateAddress;
	}

	public String getCreateAt() {
		return createAt;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getSuccessContent() {
		return successContent;
	}
}
