/*
 * One approved invoice type with its per-issue and monthly amounts, all kept as text.
 */
package com.jalvivio.jatax.bean;

/**
 * 发票核定
 */
public class FPHDCXInfoBeans {

	private String invoiceName;
	private String onceAmount;
	private String monthlyAmount;

	public String getInvoiceName() {
		return invoiceName;
	}

	public String getOnceAmount() {
		return onceAmount;
	}

	public String getMonthlyAmount() {
		return monthlyAmount;
	}
}
