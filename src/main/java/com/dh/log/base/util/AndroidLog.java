package com.dh.log.base.util;

import android.util.Log;

/**
 * Logcat output of the log SDK. The one-argument forms use the tag "DHLogger".
 */
public class AndroidLog {

	private static final String TAG = "DHLogger";

	public static void d(String log) {
		d(TAG, log);
	}

	public static void w(String log) {
		w(TAG, log);
	}

	public static void e(String log) {
		e(TAG, log);
	}

	public static void d(String tag, String log) {
		Log.d(String.valueOf(tag), String.valueOf(log));
	}

	public static void w(String tag, String log) {
		Log.w(String.valueOf(tag), String.valueOf(log));
	}

	public static void e(String tag, String log) {
		Log.e(String.valueOf(tag), String.valueOf(log));
	}
}
