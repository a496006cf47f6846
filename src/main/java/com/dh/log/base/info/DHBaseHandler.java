package com.dh.log.base.info;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log destination. DHLogManager hands each record to the handlers whose tag() equals the
 * record's type; the entity (set by DHLogInit) says where and how the handler sends it.
 */
public abstract class DHBaseHandler {

	protected DHInitEntity entity;

	public abstract String tag();

	/**
	 * An event without level (DHLogger.log).
	 */
	public abstract void log(String eventType, String desType, String data);

	/**
	 * A levelled event (DHLogger.d/w/e with a type); level is 'd', 'w' or 'e'.
	 */
	public abstract void log(String eventType, String desType, String log, char level);

	public void setEntity(DHInitEntity entity) {
		this.entity = entity;
	}

	/**
	 * Prints msg to the console at the given level, under this handler's tag.
	 */
	protected void log(String msg, char level) {
		switch (level) {
		case DHLogger.LoggerLevel.ERROR:
			DHLogger.e(tag(), msg);
			break;
		case DHLogger.LoggerLevel.WRONG:
			DHLogger.w(tag(), msg);
			break;
		default:
			DHLogger.d(tag(), msg);
			break;
		}
	}

	/**
	 * The record to send for the event JSON data: the base info fields, then the entity's put
	 * values, then the event's own fields, each later one replacing an earlier one of the same
	 * name. Null when data is not a JSON object.
	 */
	protected JSONObject getData(String data) {
		JSONObject event = DHJsonUtils.fromJson(data);
		if (event == null) {
			return null;
		}
		JSONObject record = new JSONObject();
		try {
			if (entity != null) {
				if (entity.getBaseInfo() != null) {
					entity.getBaseInfo().pairValue(record);
				}
				for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
					record.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
				}
			}
			Iterator<String> keys = event.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				record.put(key, event.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return record;
	}
}
