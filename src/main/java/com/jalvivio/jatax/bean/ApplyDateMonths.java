/*
 * One month of the filing calendar, with its days grouped by tag.
 */
package com.jalvivio.jatax.bean;

import java.util.List;

/**
 * 某月的申报日
 */
public class ApplyDateMonths {

	private int month;
	private List<ApplyDateEntries> entries;

	public int getMonth() {
		return month;
	}

	public List<ApplyDateEntries> getEntries() {
		return entries;
	}

	/**
	 * 同一标签的日期，days 为逗号分隔的日
	 */
	public static class ApplyDateEntries {

		/**
		 * e.g. "10,15" names the 10th and the 15th.
		 */
		private String days;
		/**
		 * Matched against ApplyDateTags.tag to find the label text.
		 */
		private int tag;

		public String getDays() {
			return days;
		}

		public int getTag() {
			return tag;
		}
	}
}
