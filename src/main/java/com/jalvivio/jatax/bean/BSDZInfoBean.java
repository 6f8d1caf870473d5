/*
 * One tax office as read-only text fields; longitude and latitude are strings, so they must be
 * parsed before use as numbers. Serializable allows it to be passed between screens.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;

/**
 * 办税地址
 */
public class BSDZInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String tel;
	private String workTime;
	private String longitude;
	private String latitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
