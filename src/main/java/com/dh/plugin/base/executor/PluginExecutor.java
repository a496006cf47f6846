package com.dh.plugin.base.executor;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

/**
 * A detail plugin that PluginsManager loads by class name and runs.
 */
public interface PluginExecutor {
	void exec(Activity activity, String params, IDHUnionSDKCallback callback);

	void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback);
}
