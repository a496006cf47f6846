package com.dh.log.base.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console output of the log SDK off Android, through java.util.logging. The one-argument forms use
 * the logger "DHLogger".
 */
public class JavaLog {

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
		Logger.getLogger(String.valueOf(tag)).log(Level.INFO, log);
	}

	public static void w(String tag, String log) {
		Logger.getLogger(String.valueOf(tag)).log(Level.WARNING, log);
	}

	public static void e(String tag, String log) {
		Logger.getLogger(String.valueOf(tag)).log(Level.SEVERE, log);
	}
}
