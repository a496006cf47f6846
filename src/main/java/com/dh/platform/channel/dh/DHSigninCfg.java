package com.dh.platform.channel.dh;

import android.content.Context;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;

/**
 * The sign-in channels the app config of the server names, as stored by DHSigninInit.
 */
public class DHSigninCfg {
	static String key(int appId) {
		return "dh_oauth_" + appId;
	}

	/**
	 * The JSON array of channel names, e.g. ["guest","google"]; "" when none is stored.
	 */
	public static String queryOauthValue(Context context) {
		return DHSPUtils.getInstance(context).getString(key(DHMetaDataUtils.getInt(context, "dh_appId")), "");
	}
}
