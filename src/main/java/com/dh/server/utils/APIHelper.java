/*
 * Builds and sends the account requests: token checks, guest, password and third-party sign-in,
 * registration, binding, invites and friend-id lookups. Each public method fills a fresh
 * ConcurrentHashMap of form fields from its arguments and from the DATA bundle of the framework
 * config (app id, channels, registration code, mode). It then picks a URL from DHUrl, often by the
 * OVERSEA or DOMESTIC mode, and hands it to an inherited get or post with the caller's callback.
 * Password sign-in and registration run in two stages: fetchEncryptedPassword first downloads an
 * RSA key and encrypts the MD5 of the password, and only its success starts the account request,
 * with a loading dialog shown across both stages.
 */
package com.dh.server.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.server.DHUrl;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper extends ServerUtils {

	/**
	 * Eagerly created single instance; the private constructor leaves getInstance as the only way
	 * to reach it.
	 */
	private static APIHelper instance = new APIHelper();

	/**
	 * Passed as the CookieStore argument of the second-stage requests in signin, signup and
	 * guestLinkSignup, which makes those calls resolve to the ServerUtils overloads that merge in
	 * the public parameters.
	 */
	private CookieStore cookieStore = null;

	private APIHelper() {

	}

	public static APIHelper getInstance() {
		return instance;
	}

	/**
	 * Checks a stored token against the server. Every value goes into a ConcurrentHashMap, which
	 * rejects null, so accountid and token must be non-null, and account too in OVERSEA mode.
	 */
	public void validToken(Context context, String accountid, String account,
			String token, DHHttpCallBack<?> callBack) {

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		int mode = getMode(context);
		String validTokenUrl = "";
		params.put("appid", getAppId(context) + "");
		params.put("userid", accountid);
		params.put("token", token);
		// OVERSEA sends action checktoken plus the username to the history sign-in URL; DOMESTIC
		// sends valitoken to the domestic refresh-token URL. Any other mode value leaves
		// validTokenUrl empty and still posts.
		switch (mode) {
		case ServerUtils.OVERSEA:
			params.put("action", "checktoken");
			params.put("username", account);
			validTokenUrl = DHUrl.historySigninUrl(context);
			break;
		case ServerUtils.DOMESTIC:
			params.put("action", "valitoken");
			validTokenUrl = DHUrl.domesticRefreshToken(context);
			break;
		}

		post(context, validTokenUrl, params, callBack);
	}
	
	/**
	 * Falls back to the configured mode when region is null or empty, so a login JSON without
	 * region (optString gives "") and dh_mode 1 yield "1"; any non-empty region is returned
	 * unchanged.
	 */
	public static String getRegion(Context context, String region) {
		if (TextUtils.isEmpty(region)) {
			return "" + getMode(context);
		}else {
			return region;
		}
	}

	/**
	 * Posts an invite of beInviteId to the invite URL, with user id and token taken from loginJson
	 * (missing keys become "" through optString) and the channel from FACEBOOK_CHANNELID, which
	 * Bundle.getInt reads as 0 when absent.
	 */
	public void gameInvite(Context context, JSONObject loginJson,
			HashMap<String, String> inviteInfo, String beInviteId,
			DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "Invitefriend");
		params.put("appid", getAppId(context) + "");
		params.put("userid", loginJson.optString("accountid"));
		params.put("token", loginJson.optString("token"));
		// 被邀请者ID
		params.put("beInviteId", beInviteId);
		// 平台ID
		params.put("channel", bundle.getInt("FACEBOOK_CHANNELID") + "");
		// A missing memo is sent as an empty string; areaId has no such fallback, so inviteInfo
		// must carry it or ConcurrentHashMap.put throws NullPointerException.
		params.put("memo",
				inviteInfo.get("memo") == null ? "" : inviteInfo.get("memo"));
		// 游戏服号
		params.put("areaId", inviteInfo.get("areaId"));
		params.put("region", getRegion(context, loginJson.optString("region")));

		post(context, DHUrl.gameInviteUrl(context), params, callBack);
	}

	/**
	 * Same request as facebookIdToRenberexId apart from the action, getoauthchannelid here against
	 * getoauthfriendid there; both post originIds to the invite URL that gameInvite uses.
	 */
	public void renberexIdToFacebookId(Context context, JSONObject loginJson,
			HashMap<String, String> inviteInfo, String originIds,
			DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "getoauthchannelid");
		params.put("appid", getAppId(context) + "");
		params.put("userid", loginJson.optString("accountid"));
		params.put("token", loginJson.optString("token"));
		// 好友ID
		params.put("friendids", originIds);
		// 平台ID
		params.put("channel", bundle.getInt("FACEBOOK_CHANNELID") + "");
		params.put("region", getRegion(context, loginJson.optString("region")));

		post(context, DHUrl.gameInviteUrl(context), params, callBack);
	}

	public void facebookIdToRenberexId(Context context, JSONObject loginJson,
			HashMap<String, String> inviteInfo, String originIds,
			DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "getoauthfriendid");
		params.put("appid", getAppId(context) + "");
		params.put("userid", loginJson.optString("accountid"));
		params.put("token", loginJson.optString("token"));
		// 好友ID
		params.put("friendids", originIds);
		// 平台ID
		params.put("channel", bundle.getInt("FACEBOOK_CHANNELID") + "");
		params.put("region",  getRegion(context, loginJson.optString("region")));

		post(context, DHUrl.gameInviteUrl(context), params, callBack);
	}

	/**
	 * Downloads the RSA key from rsaUrl and reports to callBack either the encrypted password
	 * string or the failure, so callers only ever see one of the two.
	 */
	private void fetchEncryptedPassword(final Context context,
			final String pwd, final DHHttpCallBack<String> callBack) {

		get(context, DHUrl.rsaUrl(context), null,
				new DHHttpCallBack() {

					@Override
					public void onSuccess(Object t) {
						onRsaResponse((String) t);
					}

					// Any response that parsePublicKey cannot turn into a key goes through this
					// callback's own onFailure with errorNo -1 and the raw response as message, so
					// callBack sees it as an ordinary failure.
					public void onRsaResponse(String t) {
						super.onSuccess(t);
						PublicKey publicKey = parsePublicKey(t);
						if (publicKey != null) {
							String encryptedPwd = encryptPassword(pwd, publicKey);
							callBack.onSuccess(encryptedPwd);
						} else {
							onFailure(null, -1, t);
						}
					};

					// Forwards network failures, and the -1 key failure above, unchanged to
					// callBack.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callBack.onFailure(t, errorNo, strMsg);
					}

				}, 10);
	}

	/**
	 * Reads ModulusKey and ExponentKey as hexadecimal (radix 16) strings; returns null when the
	 * body is not JSON, and otherwise whatever getPublicKey yields, with absent fields passed as
	 * empty strings.
	 */
	private static PublicKey parsePublicKey(String response) {
		JSONObject jObj = DHJsonUtils.fromJson(response);
		PublicKey publicKey = null;
		if (jObj != null) {
			String modulusKey = jObj.optString("ModulusKey");
			String exponentKey = jObj.optString("ExponentKey");

			publicKey = DHSecurityUtils.RSAUtils.getPublicKey(modulusKey,
					16, exponentKey, 16);

			if (publicKey != null) {
				DHSecurityUtils.RSAUtils.printPublicKeyInfo(publicKey);
			}
		}
		return publicKey;
	}

	/**
	 * Hashes pwd with MD5, RSA-encrypts the bytes of that hash string with padding and returns the
	 * cipher as a hex string; when encryption returns null, the unencrypted MD5 string is returned
	 * instead.
	 */
	private static String encryptPassword(String pwd, PublicKey publicKey) {
		String passwordStr = DHSecurityUtils.getMd5(pwd);
		byte[] encrypted = DHSecurityUtils.RSAUtils.encryptDataWithPadding(
				DHTextUtils.stringToByte(passwordStr), publicKey);
		if (encrypted != null) {
			passwordStr = DHTextUtils.byteToHexString(encrypted);
		}
		return passwordStr;
	}

	/**
	 * 通过切换服务器，判断游客登录的方式，国服和外服的游客登录是区别开的
	 * 
	 * @param context
	 * @param callBack
	 */
	public void quickSignin(Context context, DHHttpCallBack<?> callBack) {
		// Modes other than OVERSEA and DOMESTIC fall through the switch, so no request is made and
		// callBack is never called.
		int mode = getMode(context);
		switch (mode) {
		case ServerUtils.OVERSEA:
			guestSignin(context, callBack);
			break;
		case ServerUtils.DOMESTIC:
			domesticGuestSignin(context, callBack);
			break;
		}
	}

	/**
	 * 游客登录
	 * 
	 * @param context
	 * @param callBack
	 */
	public void guestSignin(Context context, DHHttpCallBack<?> callBack) {
		// Identifies the guest by the device MD5; the three channel ids come from the config
		// bundle and are sent as "0" when absent.
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "mobileuserlogin");
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		params.put("appid", getAppId(context) + "");
		params.put("channel",
				bundle.getInt("dh_guestChannelId") + "");
		params.put("mainChannel", bundle.getInt("dh_mainchannel")
				+ "");
		params.put("secondChannel",
				bundle.getInt("dh_secochannel") + "");

		get(context, DHUrl.quickSigninUrl(context), params, callBack);
	}

	/**
	 * 国内游客登录
	 * 
	 * @param context
	 * @param callBack
	 */
	public void domesticGuestSignin(Context context, DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "mobileuserlogin");
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		// The domestic endpoint takes the app id under ProductID rather than appid; apart from
		// that and the URL, this request matches guestSignin.
		params.put("ProductID", getAppId(context) + "");
		params.put("channel",
				bundle.getInt("dh_guestChannelId") + "");
		params.put("mainChannel", bundle.getInt("dh_mainchannel")
				+ "");
		params.put("secondChannel",
				bundle.getInt("dh_secochannel") + "");
		get(context, DHUrl.domesticGuestLoginUrl(context), params, callBack);
	}

	/**
	 * Shows a loading dialog, obtains the RSA-encrypted password, then sends it with the user name
	 * and dh_channelId to the sign-in URL. Each outcome of either stage dismisses the dialog and
	 * forwards to callBack, so callBack gets one result per call.
	 */
	public <T> void signin(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callBack) {
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		fetchEncryptedPassword(context, pwd, new DHHttpCallBack() {

			@Override
			public void onSuccess(Object t) {
				onPasswordEncrypted((String) t);
			}

			public void onPasswordEncrypted(String t) {
				super.onSuccess(t);
				Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
				// This request names its operation with type rather than action, and sends
				// referrer_url as an empty string.
				params.put("type", "checklogin");
				params.put("username", name);
				params.put("userpwd", t);
				params.put("appid", getAppId(context) + "");
				params.put("referrer_url", "");
				params.put("channel",
						bundle.getInt("dh_channelId") + "");

				get(context, DHUrl.signinUrl(context), params,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								dialog.dismissDialog();
								callBack.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callBack.onFailure(t, errorNo, strMsg);
							}

						}, cookieStore);
			}

			// Reached for a failed key download or an unparsable key (errorNo -1), before any
			// sign-in request is made.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callBack.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Registers name with the encrypted password, sent twice as password and confirmation, and
	 * reports through the same dialog and callback pattern as signin, but as a GET to the sign-up
	 * URL.
	 */
	public <T> void signup(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callBack) {
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		fetchEncryptedPassword(context, pwd, new DHHttpCallBack() {

			@Override
			public void onSuccess(Object t) {
				onPasswordEncrypted((String) t);
			}

			public void onPasswordEncrypted(String t) {
				super.onSuccess(t);
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
				params.put("action", "regaccount");
				params.put("accountName", name);
				params.put("accountPwd", t);
				params.put("accountPwdcheck", t);
				params.put("appid", getAppId(context) + "");

				Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
				// Concatenating "" turns a missing dh_regCode into the text "null" rather than a
				// null value, which ConcurrentHashMap would reject.
				params.put("inviteCode",
						bundle.getString("dh_regCode") + "");
				params.put("mobileInfo", DHDeviceUtils.getDeviceMD5(context));
				params.put("channel",
						bundle.getInt("dh_channelId") + "");

				get(context, DHUrl.signupUrl(context), params,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								dialog.dismissDialog();
								callBack.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callBack.onFailure(t, errorNo, strMsg);
							}

						}, cookieStore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callBack.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Re-signs in with a saved uid, name and token via GET, with an empty region replaced by the
	 * mode through getRegion.
	 */
	public void historySignin(final Context context, String uid, String uname,
			String token, String region,
			final DHHttpCallBack<?> callBack) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "checktoken");
		params.put("appid", getAppId(context) + "");
		params.put("userid", uid);
		params.put("token", token);
		params.put("username", uname);
		params.put("region",  getRegion(context, region));

		get(context, DHUrl.historySigninUrl(context), params, callBack);
	}

	/**
	 * Same fields as historySignin under action viewsdksafe, but posted to the security-hint URL.
	 */
	public void showSecurityHint(final Context context, String uid,
			String uname, String token, String region, final DHHttpCallBack<?> callBack) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "viewsdksafe");
		params.put("appid", getAppId(context) + "");
		params.put("userid", uid);
		params.put("token", token);
		params.put("username", uname);
		params.put("region",  getRegion(context, region));

		post(context, DHUrl.securityHintUrl(context), params, callBack);
	}

	/**
	 * Binds the guest identified by accountid (sent as gameid) and the device MD5 to the account
	 * accountStr; unlike the RSA flows the password is only MD5-hashed, and no loading dialog is
	 * shown.
	 */
	public void guestLinkSignin(final Activity context, final String accountid,
			final String accountStr, String passwordStr,
			final DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;

		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "mobileuserbind");
		params.put("appid", getAppId(context) + "");
		params.put("gameid", accountid);
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		params.put("accountid", accountStr);
		params.put("pwd", DHSecurityUtils.getMd5(passwordStr));
		params.put("mainChannel", bundle.getInt("dh_mainchannel")
				+ "");
		params.put("secondChannel",
				bundle.getInt("dh_secochannel") + "");

		// Shares the guest sign-in URL; the action mobileuserbind tells the two requests apart.
		post(context, DHUrl.quickSigninUrl(context), params, callBack);
	}

	/**
	 * Follows signup but with action regaccountbind, the device MD5, the main and second channels,
	 * and a POST instead of a GET.
	 */
	public <T> void guestLinkSignup(final Context context, final String name,
			final String pwd, final DHHttpCallBack<T> callBack) {
		final DHLoadingDialog dialog = new DHLoadingDialog(context);
		dialog.showDialog();
		fetchEncryptedPassword(context, pwd, new DHHttpCallBack() {

			@Override
			public void onSuccess(Object t) {
				onPasswordEncrypted((String) t);
			}

			public void onPasswordEncrypted(String t) {
				super.onSuccess(t);
				Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
				params.put("action", "regaccountbind");
				params.put("appid", getAppId(context) + "");
				// Unlike signup, no "" is appended, so dh_regCode must be present in the config or
				// put throws NullPointerException.
				params.put("inviteCode",
						bundle.getString("dh_regCode"));
				params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
				params.put("accountName", name);
				params.put("accountPwd", t);
				params.put("accountPwdcheck", t);
				params.put("channel",
						bundle.getInt("dh_channelId") + "");
				params.put("mainChannel",
						bundle.getInt("dh_mainchannel") + "");
				params.put("secondChannel",
						bundle.getInt("dh_secochannel") + "");

				post(context, DHUrl.signupUrl(context), params,
						new DHHttpCallBack<T>() {
							@Override
							public void onSuccess(T t) {
								super.onSuccess(t);
								dialog.dismissDialog();
								callBack.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismissDialog();
								callBack.onFailure(t, errorNo, strMsg);
							}

						}, cookieStore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismissDialog();
				callBack.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Picks the refresh URL by mode as validToken does; with any other mode the URL stays empty
	 * and the request is still posted.
	 */
	public void refreshToken(final Context context, String uid, String token, String region,
			final DHHttpCallBack<?> callBack) {
		String refreshTokenUrl = "";
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "refreshtoken");
		params.put("appid", getAppId(context) + "");
		params.put("userid", uid);
		params.put("token", token);
		params.put("region",  getRegion(context, region));
		int mode = getMode(context);
		switch (mode) {
		case ServerUtils.OVERSEA:
			 refreshTokenUrl = DHUrl.refreshToken(context);
			break;
		case ServerUtils.DOMESTIC:
			 refreshTokenUrl = DHUrl.domesticRefreshToken(context);
			break;
		}

		post(context, refreshTokenUrl, params, callBack);
	}

	/**
	 * 游客第三方绑定
	 * 
	 * @param context
	 * @param channelId
	 * @param accountid
	 * @param token
	 * @param memo
	 * @param cpData
	 * @param callBack
	 */
	public void guestLinkSso(final Context context, final int channelId,
			final String accountid, final String token, final String memo,
			final String cpData, final DHHttpCallBack<?> callBack) {

		// cpData, accountid, token, memo and dh_regCode all go into a ConcurrentHashMap, so none
		// of them may be null.
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(
				10);
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
		params.put("action", "oauthbindaccount");
		params.put("channel", channelId + "");
		params.put("appid", getAppId(context) + "");
		params.put("invitecode", bundle.getString("dh_regCode"));
		params.put("mainChannel", bundle.getInt("dh_mainchannel")
				+ "");
		params.put("secondChannel",
				bundle.getInt("dh_secochannel") + "");
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
		params.put("cpdata", cpData);
		params.put("accountid", accountid);
		params.put("token", token);
		params.put("memo", memo);

		String url = "";
		int mode = ServerUtils.getMode(context);
		// The third-party bind URL is chosen by mode; other modes leave it empty.
		switch (mode) {
		case ServerUtils.OVERSEA:
			url = DHUrl.overseaGuestlinkThirdPartyUrl(context);
			break;
		case ServerUtils.DOMESTIC:
			url = DHUrl.domesticGuestlinkThirdPartyUrl(context);
			break;
		}
		post(context, url, params, callBack);
	}

	public void queryLinkedInfo(Context context, String uid, String token, String region,
			DHHttpCallBack<?> callBack) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "getbindchannel");
		params.put("appid", getAppId(context) + "");
		params.put("userid", uid);
		params.put("token", token);
		// region is sent as given, without the getRegion fallback used by the other requests, so
		// it must be non-null.
		params.put("region", region);

		post(context, DHUrl.linkedInfoUrl(context), params, callBack);
	}

	public void loginCheck(Context context, int channelId, String cpdata, String loginurl,
			DHHttpCallBack<?> callBack) {
		Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		// -1 stands for no channel: with dh_channelId 7 in the config, channelId -1 sends "7"
		// while channelId 3 sends "3".
		int channelid = channelId == -1 ? bundle.getInt("dh_channelId")
				: channelId;
		params.put("cpdata", cpdata);
		params.put("appid", getAppId(context) + "");
		params.put("channel", channelid + "");
		// Sent as "true" or "false"; a missing dh_eng reads as false.
		params.put("isdebug", bundle.getBoolean("dh_eng") + "");
		params.put("invitecode", bundle.getString("dh_regCode"));
		params.put("mainChannel", bundle.getInt("dh_mainchannel")
				+ "");
		params.put("secondChannel",
				bundle.getInt("dh_secochannel") + "");

		// A null or empty loginurl selects the default login-check URL.
		String url = DHTextUtils.isEmpty(loginurl) ? DHUrl
				.loginCheckUrl(context) : loginurl;

		post(context, url, params, callBack);
	}

	/**
	 * Forwards a caller-built JSON object as form fields to the token-check URL. An empty param
	 * and malformed JSON both report errorNo 1 through callback without any request.
	 */
	public void tokenCheck(final Context context, String param,
			final DHHttpCallBack<?> callback) {
		if (TextUtils.isEmpty(param)) {
			callback.onFailure(new Throwable(), 1, "param is null");
		} else {
			try {
				JSONObject json = new JSONObject(param);
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
				params.put("appid", getAppId(context) + "");
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next();
					// Keys are copied after appid, so a key named appid in param replaces the
					// configured one; values are stringified, e.g. {"uid":5,"sign":"ab"} gives uid
					// "5" and sign "ab", and nested objects become their JSON text.
					params.put(key, String.valueOf(json.get(key)));
				}

				String tokenCheckUrl = DHUrl.getTokenCheckUrl(context);
				post(context, tokenCheckUrl, params, callback);
			} catch (JSONException e) {
				callback.onFailure(new Throwable(), 1, "error info "
						+ e.toString());
			}
		}
	}

}
