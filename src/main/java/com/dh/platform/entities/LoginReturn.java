/*
 * A signed-in account that is set field by field, from NativeLoginReturn's values. It is
 * Serializable, so it can travel in a Bundle or an Intent extra. Outside code reads only the
 * account id and the display account.
 */
package com.dh.platform.entities;

import java.io.Serializable;

/**
 * A signed-in account as the activation dialog takes it.
 */
public class LoginReturn implements Serializable {
	private String account;
	private String accountid;
	private String accountview;
	private String bindChannel;
	private String logintype;
	private String region;
	private String sign;
	private String timestamp;
	private String token;
	/**
	 * The user info as JSON text, such as NativeLoginReturn.UserInfo.toJson() gives, rather than
	 * an object.
	 */
	private String userinfo;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public void setBindChannel(String bindChannel) {
		this.bindChannel = bindChannel;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	/**
	 * Returns accountview, not account; it is null if setAccountview was never called.
	 */
	public String getShowAccount() {
		return accountview;
	}
}
