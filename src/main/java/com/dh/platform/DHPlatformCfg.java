package com.dh.platform;

import android.app.Activity;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.callback.LoginResultCallback;
import com.dh.platform.callback.PayOrderCallback;
import com.dh.platform.callback.TransDataCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.utils.TransDataStore;
import com.dh.server.DHUrl;
import com.dh.server.utils.APIHelper;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in session of the SDK (DHPlatform.getSDKCfg()) and the account server's check of a
 * channel login.
 */
public class DHPlatformCfg {
	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	/**
	 * The payload of the last channel login (e.g. the channel's token), sent as cpdata.
	 */
	public String linkParam = "";

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}

	public boolean isLogin() {
		return loginResult.isLogin();
	}

	public void clearLoginState() {
		loginResult.clear();
	}

	/**
	 * A channel's own login, handed to the account server to check.
	 */
	public void submitLogin(Activity activity, int channelId, String loginurl, JsonObject payload, LoginResultCallback callback) {
		linkParam = payload.toString();
		check(activity, channelId, linkParam, loginurl, new DHPlatformLoginResult(), callback);
	}

	public void loginWithChannel(Activity activity, int channelId, String loginurl, JsonObject payload, LoginResultCallback callback) {
		submitLogin(activity, channelId, loginurl, payload, callback);
	}

	/**
	 * Checks a channel login with the account server; an empty cpdata sends the last channel
	 * login's payload. The server answers {"result":1,"uid","uname","token",...} for a login, any
	 * other result is a failure with the server's text.
	 */
	public void loginCheck(Activity activity, int channelId, String cpdata, LoginResultCallback callback) {
		check(activity, channelId, cpdata.length() == 0 ? linkParam : cpdata, "", loginResult, callback);
	}

	/**
	 * A channel's own check fills a result of its own; only the SDK's loginCheck replaces the
	 * signed-in session (a link keeps the guest's session until the server moves it).
	 */
	private void check(Activity activity, int channelId, String cpdata, String loginurl, final DHPlatformLoginResult loginResult,
			final LoginResultCallback callback) {
		DHHttpCallBack<String> httpCallBack = new DHHttpCallBack<String>(activity, "dh_handling") {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject result = DHJsonUtils.fromJson(t);
				if (result == null || result.optInt("result") != 1) {
					callback.onFailed(result == null ? -1 : result.optInt("result"), t);
					return;
				}
				loginResult.clear();
				loginResult.accountid = result.optString("uid");
				loginResult.account = loginResult.accountview = result.optString("uname");
				loginResult.token = result.optString("token");
				loginResult.sign = result.optString("sign");
				loginResult.memo = result.optString("memo");
				loginResult.region = result.optString("region");
				loginResult.logintype = result.optString("logintype");
				loginResult.timestamp = result.optString("timestamp");
				loginResult.userinfo = result.optString("userinfo");
				callback.onResult(loginResult);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailed(errorNo, strMsg);
			}
		};
		APIHelper.getInstance().loginCheck(activity, channelId, cpdata, loginurl, httpCallBack);
		httpCallBack.onStart();
	}

	/**
	 * Asks the pay server which pay types it offers for this purchase; it answers a
	 * DHOverseaPayInfo JSON.
	 */
	public void requestPayTypes(Activity activity, DHPlatformPayInfo payInfo, DHHttpCallBack<String> callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("proId", payInfo.getProId() + "");
		params.put("price", payInfo.getPrice() + "");
		params.put("currency", payInfo.getCurrency() + "");
		DHHttpUtils.post(activity, DHUrl.getOverseaPayUrl(activity), params, callback);
	}

	/**
	 * Asks the pay server for an order (dhorder) for this purchase; the order is kept in the
	 * TransDataStore.
	 */
	public void createTransData(Activity activity, DHPlatformPayInfo payInfo, TransDataCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("uid", payInfo.getUid() + "");
		params.put("proId", payInfo.getProId() + "");
		params.put("proNum", payInfo.getProNum() + "");
		params.put("price", payInfo.getPrice() + "");
		params.put("currency", payInfo.getCurrency() + "");
		params.put("memo", payInfo.getMemo() + "");
		params.put("channel", PlatformHelper.getChannelId(activity) + "");
		payServer(activity, DHUrl.getOrderUrl(activity), params, callback, null);
	}

	/**
	 * Has the pay server verify an order against the store's receipt (sdkmemo); it answers the
	 * order's result, or refuses it (-200).
	 */
	public void verifyOrder(Activity activity, DHTransData data, PayOrderCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("dhorder", data.dhorder + "");
		params.put("proId", data.getProid() + "");
		params.put("uid", data.getUserid() + "");
		params.put("sdkmemo", data.getSdkmemo() + "");
		payServer(activity, DHUrl.queryUrl(activity, "verifyOrderurl", null), params, null, callback);
	}

	private void payServer(final Activity activity, String url, ConcurrentHashMap<String, String> params, final TransDataCallback order, final PayOrderCallback verify) {
		DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject result = DHJsonUtils.fromJson(t);
				int code = result == null ? -1 : result.optInt("result");
				if (code != 1) {
					onFailure(null, code, t);
				} else if (order != null) {
					DHTransData data = DHJsonUtils.fromJson(t, DHTransData.class);
					TransDataStore.getInstance(activity).save(data);
					order.onResult(data);
				} else {
					verify.onResult(DHJsonUtils.fromJson(t, DHPlatformOrderResult.class));
				}
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				super.onFailure(e, errorNo, strMsg);
				if (order != null) {
					order.onFailed(errorNo, strMsg);
				} else {
					verify.onFailed(errorNo, strMsg);
				}
			}
		});
	}
}
