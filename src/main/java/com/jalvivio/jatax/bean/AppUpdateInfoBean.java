/*
 * Read-only holder for an available version's number, description and download address; it has no
 * setters and is Serializable, so it can be passed as an intent extra.
 */
package com.jalvivio.jatax.bean;

import java.io.Serializable;

/**
 * 新版本信息
 */
public class AppUpdateInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionNumber;
	private String description;
	private String downloadURL;

	public String getVersionNumber() {
		return versionNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
