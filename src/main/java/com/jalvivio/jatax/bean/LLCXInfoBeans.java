/*
 * One service window's name together with its current and dealt numbers, all kept as text.
 */
package com.jalvivio.jatax.bean;

/**
 * 窗口排队流量
 */
public class LLCXInfoBeans {

	private String name;
	private String currentNum;
	private String dealNum;

	public String getName() {
		return name;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public String getDealNum() {
		return dealNum;
	}
}
