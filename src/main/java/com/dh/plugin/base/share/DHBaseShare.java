package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * A share plugin overrides the ways of sharing that its channel has; the others do nothing.
 */
public abstract class DHBaseShare implements IDHShare {
	@Override
	public void shareLinks(Activity activity, Map<String, String> shareInfo, IDHSDKCallback dhsdkCallback) {
	}

	@Override
	public void sharePhoto(Activity activity, Map<String, Object> shareInfo, IDHSDKCallback dhsdkCallback) {
	}

	@Override
	public void gameInvite(Activity activity, Map<String, String> shareInfo, IDHSDKCallback dhsdkCallback) {
	}

	@Override
	public void like(Activity activity, String objectId, int objectType, IDHSDKCallback dhsdkCallback) {
	}
}
