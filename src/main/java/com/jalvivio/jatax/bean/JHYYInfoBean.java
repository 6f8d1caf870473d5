/*
 * One bookable queue time slot: its id, start and end as text, capacity, current bookings, and
 * whether the user already booked it.
 */
package com.jalvivio.jatax.bean;

/**
 * 叫号预约时段
 */
public class JHYYInfoBean {

	private int id;
	private String beginAt;
	private String endAt;
	/**
	 * Places left are maxCount minus currentCount, e.g. 30 and 28 leave 2.
	 */
	private int maxCount;
	private int currentCount;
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

	public int getMaxCount() {
		return maxCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public boolean isUserAppointmented() {
		return userAppointmented;
	}
}
