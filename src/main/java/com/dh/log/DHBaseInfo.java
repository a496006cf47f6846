package com.dh.log;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the common fields added to every record of a handler: getTags names them and
 * valueFromTag gives each one's value at the time of the record.
 */
public abstract class DHBaseInfo {

	protected Context context;

	public DHBaseInfo(Context context) {
		this.context = context;
	}

	public abstract List<String> getTags();

	public abstract String valueFromTag(String tag);

	/**
	 * Puts every tag with its current value into json.
	 */
	public void pairValue(JSONObject json) {
		List<String> tags = getTags();
		if (json == null || tags == null) {
			return;
		}
		for (String tag : tags) {
			try {
				json.put(tag, valueFromTag(tag));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
