package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.executor.PluginExecutor;

import java.util.Map;

/**
 * The base of the analysis channels com.dh.analysis.channel.<n>.DHAnalysis2<n>, each a singleton
 * with getInstance(). DHAnalysis hands events and the activity lifecycle to it; PluginsManager
 * reaches it as a PluginExecutor for the commands of DHAnalysis.execExtended. A channel overrides
 * what its service has; the rest does nothing.
 */
public abstract class AnalysisChannel implements PluginExecutor {

	public abstract void init(Activity activity, IDHSDKCallback dhsdkCallback);

	public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);

	public String sdkVersion() {
		return "";
	}

	public void sendDeepLink(Activity activity) {
	}

	public void setUid(Activity activity, String uid) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	@Override
	public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
	}

	@Override
	public void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
	}
}
