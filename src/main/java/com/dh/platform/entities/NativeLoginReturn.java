package com.dh.platform.entities;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * A login answer of the account server, before PlatformHelper turns it into a LoginReturn.
 */
public class NativeLoginReturn {
	private String account;
	private String accountid;
	private String bindChannel;
	private String logintype;
	private String region;
	private String sign;
	private String timestamp;
	private String token;
	private UserInfo userinfo;

	public String getAccount() {
		return account;
	}

	public String getAccountid() {
		return accountid;
	}

	public String getBindChannel() {
		return bindChannel;
	}

	public String getLogintype() {
		return logintype;
	}

	public String getRegion() {
		return region;
	}

	public String getSign() {
		return sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	/**
	 * The account's user info object, kept as its JSON text by LoginReturn.
	 */
	public static class UserInfo extends HashMap<String, Object> {
		public String toJson() {
			return new Gson().toJson(this);
		}
	}
}
