/*
 * Each getter asks load for the slot's fixed class name and falls back to that slot's shared empty
 * plugin when load returns null, so a missing facade is replaced rather than handed out as null.
 * load checks the object against the slot interface, which covers both a missing class and one of
 * the wrong type. DHPluginUtils keeps no cache of its own, so each call repeats the lookup. The
 * empty plugins answer through emptyPluginCallback, passing their slot number.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.ad.EmptyAd;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.EmptyAnalysis;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.EmptyFaq;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.EmptyGamePad;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.EmptyPlatform;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.EmptyPush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.EmptyShare;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.EmptyVoice;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * The plugin of each slot: its facade, loaded by class name (a singleton with getInstance()),
 * or the slot's empty plugin when that class is not in the app.
 */
public class DHPluginUtils {

	private static Object load(String className, Class<?> type) {
		Object plugin = DHHookUtils.getClassSingleton(className);
		// isInstance is false for null, so a null lookup result and an object of another type both
		// count as not found.
		if (!type.isInstance(plugin)) {
			Log.d("plugin not found: " + className);
			return null;
		}
		return plugin;
	}

	public static IDHPlatform getPlatform() {
		// The cast cannot fail: load returns an object only after it passes isInstance for this
		// interface.
		IDHPlatform plugin = (IDHPlatform) load("com.dh.platform.DHPlatform", IDHPlatform.class);
		return plugin != null ? plugin : getEmptyPlatform();
	}

	public static IDHAnalysis getAnalysis() {
		IDHAnalysis plugin = (IDHAnalysis) load("com.dh.analysis.DHAnalysis", IDHAnalysis.class);
		return plugin != null ? plugin : getEmptyAnalysis();
	}

	public static IDHShare getShare() {
		IDHShare plugin = (IDHShare) load("com.dh.share.DHShare", IDHShare.class);
		return plugin != null ? plugin : getEmptyShare();
	}

	public static IDHAd getAdvertise() {
		IDHAd plugin = (IDHAd) load("com.dh.ad.DHAd", IDHAd.class);
		return plugin != null ? plugin : getEmptyAd();
	}

	public static IDHFaq getFaq() {
		IDHFaq plugin = (IDHFaq) load("com.dh.faq.DHFaq", IDHFaq.class);
		return plugin != null ? plugin : getEmptyFaq();
	}

	public static IDHPush getPush() {
		IDHPush plugin = (IDHPush) load("com.dh.push.DHPush", IDHPush.class);
		return plugin != null ? plugin : getEmptyPush();
	}

	public static IDHVoice getVoice() {
		IDHVoice plugin = (IDHVoice) load("com.dh.voice.DHVoice", IDHVoice.class);
		return plugin != null ? plugin : getEmptyVoice();
	}

	public static IDHGamePad getGamePad() {
		IDHGamePad plugin = (IDHGamePad) load("com.dh.gamepad.DHGamePad", IDHGamePad.class);
		return plugin != null ? plugin : getEmptyGamePad();
	}

	/**
	 * The getEmpty methods return the fallback directly, without trying to load the real plugin.
	 */
	public static IDHPlatform getEmptyPlatform() {
		return EmptyPlatform.getInstance();
	}

	public static IDHAnalysis getEmptyAnalysis() {
		return EmptyAnalysis.getInstance();
	}

	public static IDHShare getEmptyShare() {
		return EmptyShare.getInstance();
	}

	public static IDHAd getEmptyAd() {
		return EmptyAd.getInstance();
	}

	public static IDHFaq getEmptyFaq() {
		return EmptyFaq.getInstance();
	}

	public static IDHPush getEmptyPush() {
		return EmptyPush.getInstance();
	}

	public static IDHVoice getEmptyVoice() {
		return EmptyVoice.getInstance();
	}

	public static IDHGamePad getEmptyGamePad() {
		return EmptyGamePad.getInstance();
	}

	/**
	 * The answer of an empty plugin of the given slot.
	 */
	public static void emptyPluginCallback(int slot, int requestCode, int resultCode, String msg, IDHSDKCallback callback) {
		// Slot numbers used by the empty plugins are 1 platform, 2 analysis, 4 ad, 5 faq, 6 push,
		// 7 voice and 8 gamepad; e.g. EmptyAd.init logs "empty plugin 4 answers" followed by its
		// request and result codes.
		Log.d("empty plugin " + slot + " answers " + requestCode + ", " + resultCode);
		// A null callback is allowed here: the answer is only logged.
		if (callback != null) {
			callback.onDHSDKResult(requestCode, resultCode, msg);
		}
	}
}
