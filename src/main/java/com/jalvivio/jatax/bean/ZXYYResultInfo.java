/*
 * Read-only outcome of one booking: the record id, the showing id it belongs to, and the place and
 * time range, exposed through getters only.
 */
package com.jalvivio.jatax.bean;

/**
 * 咨询预约结果
 */
public class ZXYYResultInfo {

	private int recordId;
	private int showingId;
	private String address;
	private String beginAt;
	private String endAt;

	public int getRecordId() {
		return recordId;
	}

	public int getShowingId() {
		return showingId;
	}

	public String getAddress() {
		return address;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public String getEndAt() {
		return endAt;
	}
}
