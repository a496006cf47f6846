package com.dh.platform.channel.dh.entities;

import android.app.Activity;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;

import java.util.List;

/**
 * The app config of the server: the sign-in channels it offers.
 */
public class DHSigninInit {
	public List<String> oauth;

	public void saveInitInfo(Activity activity, int appId) {
		if (oauth != null) {
			DHSPUtils.getInstance(activity).setString("dh_oauth_" + appId, DHJsonUtils.toJson(oauth));
		}
	}
}
