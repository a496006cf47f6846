package com.dh.platform.channel.tools;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of a URL (never null; a parameter without a value maps to "").
 */
public class ParseURLUtils {
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			Uri uri = Uri.parse(url);
			for (String name : uri.getQueryParameterNames()) {
				String value = uri.getQueryParameter(name);
				map.put(name, value == null ? "" : value);
			}
		} catch (Exception e) {
			// not a hierarchical URL: no parameters
		}
		return map;
	}
}
