/*
 * Supplies the configuration lookups and request wrappers that APIHelper builds on, layered over
 * the get and post of DHHttpUtils. getMode and getAppId read dh_mode and dh_appId from the
 * framework config bundle, where a missing key reads as 0, which equals OVERSEA. The wrappers fill
 * in a timeout of 20 and 3 retries with DEFAULT_CHARSET where the caller gives none. Only
 * getRequest and postRequest, reached through the CookieStore overloads and the charset variants,
 * merge the public parameters into the request; the WithDefaults, WithTimeout and WithRetry
 * variants call the base get or post directly without them.
 */
package com.dh.server.utils;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;

public class ServerUtils extends DHHttpUtils {

	/**
	 * Values of dh_mode that APIHelper switches on to choose between its two URL sets.
	 */
	public static final int OVERSEA = 0;
	public static final int DOMESTIC = 1;

	public static int getMode(Context context) {
		int mode = DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode");
		return mode;
	}

	public static int getAppId(Context context) {
		int appid = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
		return appid;
	}

	/**
	 * Builds a new map on every call, so a caller can merge or change it without affecting later
	 * requests; it holds only the sdkversion field.
	 */
	public static ConcurrentHashMap<String, String> getPublicParams() {
		ConcurrentHashMap<String, String> publicParams = new ConcurrentHashMap<String, String>();
		publicParams.put("sdkversion", "2.81");
		return publicParams;
	}

	public static void getWithDefaults(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack) {

		get(context, url, params, httpCallBack, 20, 3,
				DEFAULT_CHARSET);
	}

	public static void getWithTimeout(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout) {

		get(context, url, params, httpCallBack, timeout, 3,
				DEFAULT_CHARSET);
	}

	public static void getWithRetry(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount) {

		get(context, url, params, httpCallBack, timeout, retryCount,
				DEFAULT_CHARSET);
	}

	/**
	 * Selected when a CookieStore is passed, as the two-stage flows in APIHelper do; fills in
	 * timeout 20 and 3 retries.
	 */
	public static void get(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, CookieStore cookieStore) {

		getRequest(context, url, params, httpCallBack, 20, 3,
				DEFAULT_CHARSET, cookieStore);
	}

	public static void get(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, CookieStore cookieStore) {

		getRequest(context, url, params, httpCallBack, timeout, 3,
				DEFAULT_CHARSET, cookieStore);
	}

	public static void getWithCharset(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount,
			String charset) {

		getRequest(context, url, params, httpCallBack, timeout, retryCount,
				charset, null);
	}

	/**
	 * Merges the public parameters into the caller's map in place, so afterwards that map also
	 * holds sdkversion, and any caller value under that key is overwritten.
	 */
	public static void getRequest(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount,
			String charset, CookieStore cookieStore) {

		// A null map is replaced so that putAll has a target; a request with no fields still
		// carries the public ones.
		if (params == null) {
			params = new ConcurrentHashMap<String, String>(1);
		}

		// 公共参数
		ConcurrentHashMap<String, String> publicParams = getPublicParams();
		params.putAll(publicParams);

		get(context, url, params, httpCallBack, timeout, retryCount, charset);
	}

	public static void postWithDefaults(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack) {
		post(context, url, params, httpCallBack, 20, 3,
				DEFAULT_CHARSET);
	}

	public static void postWithTimeout(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout) {

		post(context, url, params, httpCallBack, timeout, 3,
				DEFAULT_CHARSET);
	}

	public static void postWithRetry(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount) {

		post(context, url, params, httpCallBack, timeout, retryCount,
				DEFAULT_CHARSET);
	}

	public static void post(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, CookieStore cookieStore) {

		postRequest(context, url, params, httpCallBack, 20, 3,
				DEFAULT_CHARSET, cookieStore);
	}

	public static void post(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, CookieStore cookieStore) {

		postRequest(context, url, params, httpCallBack, timeout, 3,
				DEFAULT_CHARSET, cookieStore);
	}

	public static void postWithCharset(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount,
			String charset) {

		postRequest(context, url, params, httpCallBack, timeout, retryCount,
				charset, null);
	}

	/**
	 * POST counterpart of getRequest, with the same in-place merge of the public parameters and
	 * the same null handling.
	 */
	public static void postRequest(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<?> httpCallBack, int timeout, int retryCount,
			String charset, CookieStore cookieStore) {

		if (params == null) {
			params = new ConcurrentHashMap<String, String>(1);
		}

		ConcurrentHashMap<String, String> publicParams = getPublicParams();
		params.putAll(publicParams);

		post(context, url, params, httpCallBack, timeout, retryCount, charset);
	}
}
