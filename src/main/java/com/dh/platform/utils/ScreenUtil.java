package com.dh.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the SDK's dialogs.
 */
public class ScreenUtil {
	/**
	 * Dialog sizes are designed for a screen whose short side is 1080 px; this scales one to the
	 * device's short side.
	 */
	public static int px2abpx(Context context, int designPx) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return designPx * Math.min(metrics.widthPixels, metrics.heightPixels) / 1080;
	}

	/** Usable width of the activity's display (without system bars). */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** Full width of the display, system bars included. */
	public static int getDeviceRealWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
