package com.dh.api.base;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;

/**
 * A step the platform runs on a union's call or result (e.g. the pay entry DHPlatform2otherpay,
 * the login check LoginIntercept): plugin is the union, apiType the call ("pay", "login", ...),
 * requestCode/resultCode/data the call's or result's values; the step answers callback.
 */
public interface DHBaseInterface {
	void intercept(Context context, Object plugin, String apiType, IDHSDKCallback callback,
			int requestCode, int resultCode, String data);
}
