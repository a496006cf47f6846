package com.dh.callback;

/**
 * Result of a detail plugin run through PluginExecutor.exec.
 */
public interface IDHUnionSDKCallback {
	void onSuccess(String result);

	void onFailure(Throwable throwable, int errorCode, String msg);
}
