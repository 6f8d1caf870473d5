/*
 * Read-only record of one bookable time slot: an id, begin and end strings, count and total
 * integers, and whether the current user already booked it. No code here assigns the fields.
 */
package com.jalvivio.jatax.bean;

/**
 * 咨询预约时段
 */
public class ZXYYDetailInfoBean {

	private int id;
	private String beginAt;
	private String endAt;
	private int count;
	private int total;
	private boolean userAppointmented;

	public int getId() {
		return id;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	public boolean isUserAppointmented() {
		return userAppointmented;
	}
}
