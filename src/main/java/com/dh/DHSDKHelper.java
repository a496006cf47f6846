package com.dh;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.plugin.PluginFactory;
import com.dh.plugin.base.IDHPlugin;

public class DHSDKHelper {
	public static final String SDK_NAME = "dhunion";
	public static final String SDK_VERSION = "2.8.2.1";
	public static final float VERSION = 2.81f;

	public static boolean initialized = false;

	/**
	 * Set once the launcher activity has started in this process; DHPlugin.onCreate restarts the
	 * app through the launcher while it is false.
	 */
	public static boolean hasSplashOver = false;

	/**
	 * Resolved once when the class loads, so getInstance always returns this same object.
	 */
	private static final IDHPlugin plugin = PluginFactory.getPlugin();

	public static IDHPlugin getInstance() {
		return plugin;
	}

	public static String query(String key) {
		return CacheManager.getString(key);
	}

	public static void doOnCreate(Activity activity) {
		System.out.println("dh:called doOnCreate");
		// ConfigManager.initActivity runs only when DHAPPUtils.isChina reports false for this
		// activity.
		if (!DHAPPUtils.isChina(activity)) {
			ConfigManager.initActivity(activity);
		}

	}

}
