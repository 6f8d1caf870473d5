/*
 * One tax arrears record: eight string fields with getters and no setters. QSCXListInfoBean holds
 * these as its rows.
 */
package com.jalvivio.jatax.bean;

/**
 * 欠税记录
 */
public class QSCXInfoBean {

	private String nsrmc;
	private String swdjh;
	private String qssz;
	private String hj;
	private String fzrxm;
	private String zjmc;
	private String zjhm;
	private String skssswjg;

	public String getNsrmc() {
		return nsrmc;
	}

	public String getSwdjh() {
		return swdjh;
	}

	public String getQssz() {
		return qssz;
	}

	public String getHj() {
		return hj;
	}

	public String getFzrxm() {
		return fzrxm;
	}

	public String getZjmc() {
		return zjmc;
	}

	public String getZjhm() {
		return zjhm;
	}

	public String getSkssswjg() {
		return skssswjg;
	}
}
