/*
 * Is the parent of all eight slot interfaces here: ad, analysis, faq, gamepad, platform, push,
 * share and voice. init and exit are its only abstract methods, so each implementation must supply
 * those two, while lifecycle hooks may be left to their empty defaults.
 */
package com.dh.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;

/**
 * What every plugin slot offers to DHPlugin: init, exit, versions, extended commands and the
 * activity lifecycle. A plugin overrides what it has work for; the rest does nothing.
 */
public interface IDHPluginSub {
	void init(Activity activity, IDHSDKCallback dhsdkCallback);

	void exit(Activity activity, IDHSDKCallback dhsdkCallback);

	/**
	 * An empty string and 0f are what a plugin reports when it does not override the version
	 * methods.
	 */
	default String sdkVersion() {
		return "";
	}

	default float pluginVersion() {
		return 0f;
	}

	/**
	 * The default neither runs the command nor calls the callback, so a caller waiting on it gets
	 * no answer unless the plugin overrides it.
	 */
	default void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
	}

	default void onCreate(Activity activity) {
	}

	default void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	default void onStart(Activity activity) {
	}

	default void onRestart(Activity activity) {
	}

	default void onResume(Activity activity) {
	}

	default void onPause(Activity activity) {
	}

	default void onStop(Activity activity) {
	}

	default void onDestroy(Activity activity) {
	}

	default void onConfigurationChanged(Configuration newConfig) {
	}

	default void onSaveInstanceState(Bundle bundle) {
	}

	default void onBackPressed(Activity activity) {
	}

	default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	default void onNewIntent(Activity activity, Intent intent) {
	}

	default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}
}
