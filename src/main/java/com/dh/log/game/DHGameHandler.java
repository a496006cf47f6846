package com.dh.log.game;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends track events (tag "101") to the entity's URL, one gzip JSON array per event, with the base
 * info fields, the builder's put values, event_id, session_id, record_id and record_time. A record
 * that cannot be sent is kept as a line of dhtrack.log in the entity's folder; the kept records are
 * sent, in batches of 10, after the first successful upload of the process.
 */
public final class DHGameHandler extends DHBaseHandler {

	public class GameType {
		public static final String TRACK = "101";
	}

	private static final String FAIL_FILE = "dhtrack.log";

	private String url = "";

	/**
	 * One session id per handler, i.e. per set-up of the tracker.
	 */
	private String sessionId = "";

	private volatile boolean isPostLocalLog = false;

	/**
	 * The config (the remote "track" JSON) may name the upload "url"; otherwise the entity URL is
	 * used.
	 */
	@Override
	public void setEntity(DHInitEntity entity) {
		super.setEntity(entity);
		url = entity.getUrl();
		String config = entity.getConfig();
		if (!TextUtils.isEmpty(config)) {
			try {
				String configUrl = new JSONObject(config).optString("url");
				if (!TextUtils.isEmpty(configUrl)) {
					url = configUrl;
				}
			} catch (JSONException e) {
				DHLogger.d("DHGameHandler config is not json " + config);
			}
		}
		if (entity.getBaseInfo() != null) {
			sessionId = entity.getBaseInfo().valueFromTag("session_id");
		}
	}

	/**
	 * The builder's tag, "101" when none was given.
	 */
	@Override
	public String tag() {
		if (entity != null && !TextUtils.isEmpty(entity.getTag())) {
			return entity.getTag();
		}
		return GameType.TRACK;
	}

	@Override
	public void log(final String eventType, final String desType, final String data) {
		if (TextUtils.isEmpty(url)) {
			DHLogger.d("DHGameHandler no url, drop " + eventType);
			return;
		}
		DHExecutorManager.post(new Runnable() {
			@Override
			public void run() {
				postEvent(eventType, data);
			}
		});
	}

	/**
	 * A levelled event on this tag is sent like any other event.
	 */
	@Override
	public void log(String eventType, String desType, String log, char level) {
		log(eventType, desType, log);
	}

	private void postEvent(String eventType, String data) {
		final JSONObject record = getData(data);
		if (record == null) {
			DHLogger.d("DHGameHandler data error " + data);
			return;
		}
		try {
			record.put("event_id", eventType);
			record.put("session_id", sessionId);
			if (entity.getBaseInfo() != null) {
				record.put("record_id", entity.getBaseInfo().valueFromTag("record_id"));
				record.put("record_time", entity.getBaseInfo().valueFromTag("record_time"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Context context = (Context) entity.getContext();
		DHUtils.syncPost(context, url, "[" + record.toString() + "]", new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				DHLogger.d("DHGameHandler post success " + record);
				postLocalLog(context);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DHLogger.d("DHGameHandler post error " + url + " " + strMsg);
				File file = getFailFile();
				if (file != null) {
					DHUtils.writeStringToFile(record.toString(), "", file, true);
				}
			}
		});
	}

	/**
	 * Once per process: sends the kept records; each batch that arrives is removed from the file.
	 */
	private void postLocalLog(Context context) {
		File file = getFailFile();
		if (file == null || isPostLocalLog) {
			return;
		}
		isPostLocalLog = true;
		List<JSONObject> records = DHUtils.readFile(file);
		if (records != null && records.size() > 0) {
			DHLogger.d("DHGameHandler local fail records " + records.size());
			DHUtils.post(context, url, records, file);
		}
	}

	private File getFailFile() {
		if (entity == null || TextUtils.isEmpty(entity.getFileDirectory())) {
			return null;
		}
		return new File(entity.getFileDirectory(), FAIL_FILE);
	}
}
