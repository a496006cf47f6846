/*
 * JavaScript bridge that WebPayDialog exposes to pay pages as CDLAndroid, building on BaseJsBridge
 * with the dialog as its WebInteraction. Login calls are accepted without any action. Bind results
 * are passed on to the base class, either as separate arguments or unpacked from JSON.
 */
package com.dh.api.pay;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.BaseJsBridge;
import com.dh.platform.web.WebInteraction;

import org.json.JSONObject;

public class WebPayBridge extends BaseJsBridge {
	
	public WebPayBridge(Context context, WebView webView, WebInteraction interaction) {
		super(context, webView, interaction);
	}
	
	@JavascriptInterface
	public boolean onLogin(String account, String accountId, String guestId, 
			String mobileInfo, String token, String loginType, String sign, String memo) {
		// Returns true without using any argument.
		return true;
	}
	
	@Override
	@JavascriptInterface @Deprecated
	public boolean bindAccountResult(String account, String accountId, String guestId, 
			String mobileInfo, String token, String loginType, String sign, 
			String memo, String accountView, String userInfo) {
		super.bindAccountResult(account, accountId, guestId, 
				mobileInfo, token, loginType, sign, memo, accountView, userInfo);
		return true;
	}
	
	/**
	 * Reads the bind result from a JSON string and forwards it to bindAccountResult.
	 * @return false if the JSON could not be parsed
	 */
	@JavascriptInterface
	public boolean bindAccountFromJson(String jsonString) {
		// Keys are read in lower case, and optString yields an empty string for absent keys, so
		// partial JSON is still forwarded. The call passes timestamp and region, using the
		// eleven-argument base overload rather than the userInfo one.
		JSONObject json = DHJsonUtils.fromJson(jsonString);
		if(json != null){
			String account = json.optString("account");
			String accountId = json.optString("accountid");
			String guestId = json.optString("guestid");
			String mobileInfo = json.optString("mobileinfo");
			String token = json.optString("token");
			String loginType = json.optString("logintype");
			String memo = json.optString("memo");
			String sign = json.optString("sign");
			String accountView = json.optString("accountview");
			String timestamp = json.optString("timestamp");
			String region = json.optString("region");
			super.bindAccountResult(account, accountId, guestId, mobileInfo, token, loginType, sign, memo, accountView, timestamp, region);
			return true;
		}
		return false;
	}

}
