/*
 * Share slot: shares links or a photo, sends a game invite or a bestowal invite, and likes an
 * object by id and type, each with a callback. gameInviteBestowal alone takes a HashMap, and
 * DHBaseShare gives it no empty body, so its subclasses must implement it.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.HashMap;
import java.util.Map;

public interface IDHShare extends IDHPluginSub {
	void shareLinks(Activity activity, Map<String, String> shareInfo, IDHSDKCallback dhsdkCallback);

	void sharePhoto(Activity activity, Map<String, Object> shareInfo, IDHSDKCallback dhsdkCallback);

	void gameInvite(Activity activity, Map<String, String> shareInfo, IDHSDKCallback dhsdkCallback);

	void gameInviteBestowal(Activity activity, HashMap<String, String> shareInfo, IDHSDKCallback dhsdkCallback);

	void like(Activity activity, String objectId, int objectType, IDHSDKCallback dhsdkCallback);
}
