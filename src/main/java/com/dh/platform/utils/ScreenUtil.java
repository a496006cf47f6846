package com.dh.platform.utils;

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
}
