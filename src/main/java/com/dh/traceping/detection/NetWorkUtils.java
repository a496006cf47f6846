package com.dh.traceping.detection;

import android.content.Context;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts for the report's basic info. */
public class NetWorkUtils {

	/** True when an interface of a VPN (tun/ppp) is up. */
	public static boolean isVPN(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** True when a proxy is set for the connection (the system keeps it in http.proxyHost). */
	public static boolean isWifiProxy(Context context) {
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}
}
