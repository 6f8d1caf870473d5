/*
 * Filing calendar: per-month filing days plus the tag descriptions that those days refer to by
 * number.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 申报日历：各月的申报日及标签说明
 */
public class ApplyDateInfoBean {

	private List<ApplyDateMonths> months;
	private List<ApplyDateTags> tags;

	public List<ApplyDateMonths> getMonths() {
		return months;
	}

	public List<ApplyDateTags> getTags() {
		return tags;
	}
}
