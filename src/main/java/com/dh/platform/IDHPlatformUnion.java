/*
 * Base of every channel union: a subclass must supply the version, init, login, pay, logout, exit
 * and onDestroy, and may override the rest. The overloads that take extra input (login with a
 * login type, openLogin, and pay with a JSON string) fall back to the abstract login or pay, so a
 * union that implements only the basic forms still serves them. The union's SDK callback is kept
 * in one field through setDHSDKCallback and getDHSDKCallback. The activity lifecycle hooks and the
 * PluginExecutor entry points do nothing until a union overrides them.
 */
package com.dh.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.plugin.base.executor.PluginExecutor;

import java.util.ArrayList;

/**
 * A platform channel union (com.dh.platform.channel.<name>.DHPlatform2<name>), loaded by name
 * through PlatformHelper.createPlatform. Each union implements init, login, pay, logout and exit;
 * a job that a union does not offer answers its callback with resultCode 1, and the rest does
 * nothing.
 */
public abstract class IDHPlatformUnion implements PluginExecutor {
	/**
	 * Only the setter and getter below touch this field; nothing else in this class calls it, so a
	 * union has to read it back itself.
	 */
	private IDHSDKCallback mSdkCallback;

	public abstract String sdkVersion();

	public abstract void init(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void login(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback dhsdkCallback);

	public abstract void logout(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void exit(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void onDestroy(Activity activity);

	/**
	 * The channel name the union is loaded under, e.g. "google" for DHPlatform2google.
	 */
	public String getPlatformName() {
		// String.replace removes every occurrence, not just a prefix: DHPlatform2dhunion gives
		// "dhunion", and a class name without the marker comes back unchanged.
		return getClass().getSimpleName().replace("DHPlatform2", "");
	}

	public void initLogin(Activity activity, IDHSDKCallback dhsdkCallback) {
	}

	public void initPay(Activity activity, IDHSDKCallback dhsdkCallback) {
	}

	/**
	 * The login type is dropped here; only a union that overrides this overload can make use of
	 * it.
	 */
	public void login(Activity activity, String logintype, IDHSDKCallback dhsdkCallback) {
		login(activity, dhsdkCallback);
	}

	public void openLogin(Activity activity, IDHSDKCallback dhsdkCallback) {
		login(activity, dhsdkCallback);
	}

	public void link(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "not support");
	}

	public void link(Activity activity, String logintype, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "not support");
	}

	public void queryLinkedInfo(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_LINK_INFO, 1, "not support");
	}

	public void realNameAuth(Activity activity, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_ADDICT, 1, "not support");
	}

	/**
	 * The pay JSON of the game, e.g. {"proId":"p1","price":"0.99",...}, as a DHPlatformPayInfo.
	 */
	public void pay(Activity activity, String payInfo, IDHSDKCallback dhsdkCallback) {
		// The JSON is parsed into a DHPlatformPayInfo and passed to the abstract pay, so both pay
		// forms reach the same implementation.
		pay(activity, DHJsonUtils.fromJson(payInfo, DHPlatformPayInfo.class), dhsdkCallback);
	}

	public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback dhsdkCallback) {
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SKUS, 1, "not support");
	}

	public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo gameUserInfo) {
	}

	public void updateUnion(IDHPlatformUnion union) {
	}

	public void showFloat(Activity activity) {
	}

	public void hideFloat(Activity activity) {
	}

	public void openUserCenter(Activity activity) {
	}

	public Activity getActivity() {
		// The base form always returns null; only a union that overrides this method hands back an
		// activity.
		return null;
	}

	public IDHSDKCallback getDHSDKCallback() {
		return mSdkCallback;
	}

	public void setDHSDKCallback(IDHSDKCallback dhsdkCallback) {
		mSdkCallback = dhsdkCallback;
	}

	/**
	 * Both PluginExecutor entry points are empty here, so a plugin call to a union that does not
	 * override them never gets a callback.
	 */
	@Override
	public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
	}

	@Override
	public void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onBackPressed(Activity activity) {
	}
}
