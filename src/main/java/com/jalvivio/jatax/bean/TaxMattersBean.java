/*
 * One tax matter application held as read-only strings. Its fields are the invoice number,
 * taxpayer name, acceptance route, registration id, apply time, matters, branch, status, and the
 * reply time and reply text. It is Serializable, so a record can be sent to another screen as an
 * intent extra.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;

/**
 * 税收事项
 */
public class TaxMattersBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String invoiceNo;
	private String taxPayerName;
	private String acceptByTheWay;
	private String revenueRegisterId;
	private String applyTime;
	private String matters;
	private String subordinateBranch;
	private String status;
	private String replyTime;
	private String replyDesc;

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getTaxPayerName() {
		return taxPayerName;
	}

	public String getAcceptByTheWay() {
		return acceptByTheWay;
	}

	public String getRevenueRegisterId() {
		return revenueRegisterId;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getMatters() {
		return matters;
	}

	public String getSubordinateBranch() {
		return subordinateBranch;
	}

	public String getStatus() {
		return status;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getReplyDesc() {
		return replyDesc;
	}
}
