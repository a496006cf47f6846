/*
 * Covers four groups a game uses: init and exit with a result callback; forwarding of activity
 * lifecycle, key, motion, permission and intent events; one getter per slot interface; and exec
 * for commands passed as a params string.
 */
package com.dh.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * The SDK facade that DHSDKHelper.getInstance() hands to the game.
 */
public interface IDHPlugin {
	void init(Activity activity, IDHSDKCallback sdkCallback);

	void exit(Activity activity, IDHSDKCallback sdkCallback);

	void initApplication(Application context);

	Activity getActivity();

	IDHSDKCallback getDHSDKCallback();

	/**
	 * The two onCreate overloads match the two forms of Activity.onCreate; IDHPluginSub declares
	 * the same pair.
	 */
	void onCreate(Activity activity);

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onConfigurationChanged(Configuration newConfig);

	void onSaveInstanceState(Bundle bundle);

	void onBackPressed(Activity activity);

	/**
	 * These two share IDHGamePad's signatures; the boolean follows Activity's dispatch methods,
	 * where true means the event was consumed.
	 */
	boolean dispatchKeyEvent(KeyEvent event);

	boolean dispatchGenericMotionEvent(MotionEvent event);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent intent);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	IDHPlatform getPlatform();

	IDHAnalysis getAnalysis();

	IDHShare getShare();

	/**
	 * Named getAd here, while DHPluginUtils calls the same slot getAdvertise.
	 */
	IDHAd getAd();

	IDHFaq getFaq();

	IDHPush getPush();

	IDHVoice getVoice();

	IDHGamePad getGamePad();

	void exec(Activity activity, String params, IDHSDKCallback sdkCallback);
}
