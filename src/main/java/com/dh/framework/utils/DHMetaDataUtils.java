package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The manifest's application meta-data. It is read once and the same Bundle is handed out after
 * that, so values that the SDK writes into it (ConfigManager's channel ids) stay.
 */
public class DHMetaDataUtils {
	private static Bundle metaData;

	public static synchronized Bundle getMetaData(Context context) {
		if (metaData == null && context != null) {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				metaData = info.metaData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return metaData != null ? metaData : new Bundle();
	}

	/**
	 * The value as text, whatever its type (true, 1001, ...); "" when absent.
	 */
	public static String getString(Context context, String key) {
		Object value = getMetaData(context).get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static int getInt(Context context, String key) {
		return getMetaData(context).getInt(key);
	}
}
