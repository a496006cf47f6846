/*
 * Chained put calls collect string pairs into one JSONObject, and toString returns its text. A
 * repeated key replaces the earlier value, and a null value removes the key.
 */
package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a plugin command, e.g. {"unionsdk_type":"platform",...}.
 */
public class DHPluginParam {
	private final JSONObject json = new JSONObject();

	public static DHPluginParam Builder() {
		return new DHPluginParam();
	}

	public DHPluginParam put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
