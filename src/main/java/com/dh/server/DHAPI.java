/*
 * Static entry points for three account server calls; each passes its arguments unchanged and in
 * the same order to the same-named method of APIHelper.getInstance(), callback included. A change
 * of signature has to be made in both places.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.server.utils.APIHelper;

/**
 * The account server calls, as static methods.
 */
public class DHAPI {
	public static void quickSignin(Context context, DHHttpCallBack<?> callBack) {
		APIHelper.getInstance().quickSignin(context, callBack);
	}

	public static void guestLinkSso(Context context, int channelId, String accountid, String token, String memo,
			String cpData, DHHttpCallBack<?> callBack) {
		APIHelper.getInstance().guestLinkSso(context, channelId, accountid, token, memo, cpData, callBack);
	}

	public static void queryLinkedInfo(Context context, String uid, String token, String region, DHHttpCallBack<?> callBack) {
		APIHelper.getInstance().queryLinkedInfo(context, uid, token, region, callBack);
	}
}
