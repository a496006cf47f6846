package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.util.List;

/**
 * Reaches the SDK's plugins and channels by class name, so that only those in the app are used.
 */
public class DHHookUtils {

	/**
	 * The class's getInstance() singleton, or null when the class or the method is not there.
	 */
	public static Object getClassSingleton(String className) {
		try {
			return Class.forName(className).getMethod("getInstance").invoke(null);
		} catch (Throwable e) {
			Log.d("getClassSingleton " + className + ": " + e);
			return null;
		}
	}

	/**
	 * Loads and initialises each class, so that its static block runs; a class that is not there
	 * is skipped.
	 */
	public static void loadClass(List<String> classNames) {
		if (classNames == null) {
			return;
		}
		for (String name : classNames) {
			try {
				Class.forName(name);
			} catch (Throwable e) {
				Log.d("loadClass " + name + ": " + e);
			}
		}
	}
}
