/*
 * Each getter asks the app's Resources for the id of a named entry of one resource type, looked up
 * in the app's own package.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * Looks the app's resources up by name; a missing resource gives 0, or "" for a string.
 */
public class DHResourceUtils {
	private static int getIdentifier(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The check for 0 comes first because Context.getString throws Resources.NotFoundException for
	 * an id of 0.
	 */
	public static String getString(String name, Context context) {
		int id = getIdentifier(name, "string", context);
		return id == 0 ? "" : context.getString(id);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}
}
