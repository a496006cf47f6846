package com.dh.log.base.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of one reported event: the "log" text plus flat data fields, e.g.
 * DHLogJson.Json().log("login click").data("channel_type", "google").toJson() gives
 * {"log":"login click","channel_type":"google"}. A later value for the same key replaces the
 * earlier one.
 */
public class DHLogJson {

	private final JSONObject json = new JSONObject();

	private DHLogJson() {
	}

	public static DHLogJson Json() {
		return new DHLogJson();
	}

	/**
	 * The event's text. Handlers expect "log" to be a string, so null is sent as "".
	 */
	public DHLogJson log(String log) {
		return data("log", log == null ? "" : log);
	}

	/**
	 * A null key is skipped; a null value is sent as "".
	 */
	public DHLogJson data(String key, String value) {
		if (key != null) {
			try {
				json.put(key, value == null ? "" : value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public DHLogJson data(Map<String, String> data) {
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				data(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	public String toJson() {
		return json.toString();
	}
}
