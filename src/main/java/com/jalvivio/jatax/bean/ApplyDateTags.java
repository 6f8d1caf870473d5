/*
 * Maps a calendar tag number to its description text.
 */
package com.jalvivio.jatax.bean;

/**
 * 日历标签说明
 */
public class ApplyDateTags {

	private int tag;
	private String description;

	public int getTag() {
		return tag;
	}

	public String getDescription() {
		return description;
	}
}
