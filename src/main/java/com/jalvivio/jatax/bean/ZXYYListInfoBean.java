/*
 * Read-only record of one session: id, title, time range, address, cause text, the time booking
 * opens, and canceled and already-booked flags. Implementing Serializable lets an instance be put
 * into an Intent extra or an object stream.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;

/**
 * 咨询预约场次
 */
public class ZXYYListInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String beginAt;
	private String endAt;
	private String address;
	private String cause;
	private String appointmentEnabledAt;
	private boolean canceled;
	private boolean userAppointmented;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBeginAt() {
		return beginAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public String getAddress() {
		return address;
	}

	public String getCause() {
		return cause;
	}

	public String getAppointmentEnabledAt() {
		return appointmentEnabledAt;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isUserAppointmented() {
		return userAppointmented;
	}
}
