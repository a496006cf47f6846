package com.dh.platform.channel.renberex;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * The inner union of the domestic set-up (dh_mode 1). Its sign-in and pay services are not part
 * of this app: init answers, and every other job reports that it has none.
 */
public class DHPlatform2renberex extends IDHPlatformUnion {
	private static final DHPlatform2renberex instance = new DHPlatform2renberex();

	/**
	 * The domestic sign-in channel names; none here.
	 */
	public String[] logintype;

	public static DHPlatform2renberex getInstance() {
		return instance;
	}

	private DHPlatform2renberex() {
	}

	@Override
	public String sdkVersion() {
		return "";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(0, 0, "init ok");
	}

	@Override
	public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(1, 1, "not support");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(2, 1, "not support");
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(4, 1, "not support");
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(3, 0, "exit game");
	}

	@Override
	public void onDestroy(Activity activity) {
	}
}
