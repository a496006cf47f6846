package com.dh.log.base.util;

/**
 * Tells whether the log SDK runs on Android, so console output goes to Logcat there and to the
 * plain Java logger elsewhere (e.g. a game server).
 */
public class DHLogUtils {

	private static Boolean isAndroid;

	public static boolean isAndroid() {
		if (isAndroid == null) {
			boolean found;
			try {
				Class.forName("android.util.Log");
				found = true;
			} catch (Throwable e) {
				found = false;
			}
			isAndroid = found;
		}
		return isAndroid;
	}
}
