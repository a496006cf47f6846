package com.dh.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHTransData;

/**
 * The orders the pay server created for this device, by order id (the payload a purchase carries).
 */
public class TransDataStore {
	private static TransDataStore instance;
	private final SharedPreferences prefs;

	private TransDataStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("dh_trans_data", Context.MODE_PRIVATE);
	}

	public static synchronized TransDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new TransDataStore(context);
		}
		return instance;
	}

	public void save(DHTransData data) {
		prefs.edit().putString(data.dhorder, DHJsonUtils.toJson(data)).apply();
	}

	/** The order with this id, or null when this device has none. */
	public DHTransData findByPayload(String payload) {
		String json = payload == null ? null : prefs.getString(payload, null);
		return json == null ? null : DHJsonUtils.fromJson(json, DHTransData.class);
	}
}
