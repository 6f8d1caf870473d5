/*
 * One approved tax item: name, category, start and end, and rate, each kept as text, so the rate
 * must be parsed before any arithmetic.
 */
package com.jalvivio.jatax.bean;

/**
 * 税种核定
 */
public class SZHDCXBeans {

	private String name;
	private String category;
	private String beginAt;
	private String endAt;
	private String rate;

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public String getRate() {
		return rate;
	}
}
