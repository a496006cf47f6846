/*
 * Ad slot: asks whether an ad can play, then plays it, each by placement id and ad type with a
 * callback.
 */
package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

public interface IDHAd extends IDHPluginSub {
	void couldPlayAd(Activity activity, String placementId, int advType, IDHSDKCallback dhsdkCallback);

	void playAd(Activity activity, String placementId, int advType, IDHSDKCallback dhsdkCallback);
}
