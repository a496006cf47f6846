/*
 * Each instance builds its event map once, in the constructor. trackPage and trackButton add
 * log_type and send the map through DHSDKHelper's analysis, using the log type as the event name.
 */
package com.dh.platform.utils;

import android.app.Activity;

import com.dh.DHSDKHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own page and button tracking, sent through the analysis slot as the game's button
 * tracking is.
 */
public class AnalysisUtils {
	/**
	 * The same map is sent on every track call of an instance; each call overwrites log_type.
	 */
	private final Map<String, Object> eventValue = new HashMap<>();

	private AnalysisUtils(String pageId, String buttonId, String extra) {
		eventValue.put("track_platform", "renberex");
		eventValue.put("page_id", pageId);
		eventValue.put("button_id", buttonId);
		eventValue.put("extra", extra);
	}

	public static AnalysisUtils getInstance(String pageId, String extra) {
		// A page event carries an empty button_id.
		return new AnalysisUtils(pageId, "", extra);
	}

	public static AnalysisUtils getInstance(String pageId, String buttonId, String extra) {
		return new AnalysisUtils(pageId, buttonId, extra);
	}

	public void trackPage(Activity activity) {
		track(activity, "page");
	}

	public void trackButton(Activity activity) {
		track(activity, "button");
	}

	private void track(Activity activity, String logType) {
		// Set before sending, so the type is both the event name and a value in the map.
		eventValue.put("log_type", logType);
		DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, logType, eventValue);
	}
}
