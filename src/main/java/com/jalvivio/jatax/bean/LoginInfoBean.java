/*
 * The signed-in user's id, nickname, description and mobile number; BaseActivity sets AppState's
 * copy to null on logout code 71.
 */
package com.jalvivio.jatax.bean;

/**
 * 登录用户信息
 */
public class LoginInfoBean {

	private String id;
	private String nickname;
	private String description;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDescription() {
		return description;
	}

	public String getMobile() {
		return mobile;
	}
}
