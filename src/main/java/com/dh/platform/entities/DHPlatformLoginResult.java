package com.dh.platform.entities;

/**
 * The signed-in session, as the SDK reports it to the game (Gson JSON) and keeps it.
 */
public class DHPlatformLoginResult {
	public String account = "";
	public String accountid = "";
	public String token = "";
	public String accountview = "";
	public String guestid = "";
	public String mobileinfo = "";
	public String logintype = "";
	public String sign = "";
	public String timestamp = "";
	public String memo = "";
	public String bindChannel = "";
	public String userinfo = "";
	public String region = "";
	public String channelType = "";

	/**
	 * Empties the session; values become "" (never null, since they go into request params).
	 */
	public void clear() {
		account = accountid = token = accountview = guestid = mobileinfo = logintype = "";
		sign = timestamp = memo = bindChannel = userinfo = region = channelType = "";
	}

	public boolean isLogin() {
		return accountid != null && accountid.length() > 0 && token != null && token.length() > 0;
	}
}
