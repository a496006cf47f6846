/*
 * Uploads leveled error records to a configured URL and spools the ones that keep failing to a
 * local file. setEntity must run first, because it sets the URL, and log drops records while the
 * URL is empty. A leveled log call posts a Runnable to DHExecutorManager; postLog parses the text,
 * adds level, type and event id, and hands it to syncPost. syncPost wraps the record in a JSON
 * array, retries on failure and finally appends it to dhlog.log. Each successful upload calls
 * reportFailLog, which resends the spooled arrays and rewrites the file with those not yet
 * confirmed.
 */
package com.dh.log.error;

import android.content.Context;
import android.text.TextUtils;

import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;
import com.dh.framework.callback.DHHttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DHErrorHandler extends DHBaseHandler {

	public class GameType {
		public static final String ERROR_SERVER = "401";
	}

	@Override
	public void setEntity(DHInitEntity entity) {
		super.setEntity(entity);
		String entityUrl = entity.getUrl();
		String config = entity.getConfig();
		DHLogger.d("DHErrorHandler  config " + config);
		// With no config, the entity's URL is used as is. Otherwise the URL and filter come from
		// the config JSON, and a parse error or a missing "url" key leaves url unchanged, which
		// can leave it empty so that log drops every record.
		if (TextUtils.isEmpty(config)) {
			this.url = entityUrl;
		} else {

			JSONObject json;
			try {
				json = new JSONObject(config);
				this.url = json.getString("url");
				this.filter = json.getString("filter");
				if (filter == null) {
					filter = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String tag() {
		return GameType.ERROR_SERVER;
	}

	/**
	 * filter is only printed in a debug line.
	 */
	private String filter = "";
	private String url = "";
	
	/**
	 * Set while reportFailLog is resending the spool file, so a second success callback does not
	 * start another pass over the same file.
	 */
	boolean isPostLocalLog = false;

	/**
	 * Records sent through this overload are not uploaded.
	 */
	@Override
	public void log(final String eventType, final String type, final String data) {
	}

	@Override
	public void log(final String eventType, final String type, final String log,
			final char level) {

		// With no URL the record is only written to the debug log and discarded.
		if (TextUtils.isEmpty(url)) {
			DHLogger.d("eventname in filter " + filter + "  " + url);
		} else {
			DHLogger.d("log " + eventType + " " + log + "  ");
			DHExecutorManager.post(new Runnable() {

				@Override
				public void run() {
					postLog(eventType, type, log, level);
				}
			});
		}
	}

	private void postLog(String eventType, String type, String data, char level) {
		// getData is inherited; a null result means the text could not be turned into JSON, and
		// the record is dropped.
		JSONObject js = getData(data);
		if (js == null) {
			DHLogger.d("DHErrorHandler data error " + data);
		} else {

			try {
				if (js.has("log")) {
					try {
						// Newlines are stripped from the log text, e.g. "a\nb" becomes "ab".
						String logValue = (String)js.remove("log");
						js.put("log", logValue.replace("\n", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The level char is sent as a one-character string, e.g. 'e' becomes "e".
				js.put("log_level", String.valueOf(level));
				js.put("log_type", "debug");
				js.put("event_id", eventType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The first attempt starts with a retry count of 0.
			syncPost((Context) entity.getContext(), url, js, 0);
		}
	}
	public void syncPost(Context context, final String url,
			 final JSONObject map, final int count) {

		// The record is wrapped in a one-element array, so the body is "[{...}]" and the spool
		// file stores the same array form.
		final JSONArray jarray = new JSONArray();
		jarray.put(map);
		final String data = jarray.toString();

		final int retryCount = count + 1;
		DHUtils.syncPost((Context) entity.getContext(), url, data,
				new DHHttpCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						DHLogger.d("DHErrorHandler post success " + data);
						// The server takes uploads again: resend the spooled logs.
						reportFailLog(url);
					}

					@Override
					public void onFailure(Throwable t, int errcode,
							String strMsg) {
						DHLogger.d("DHErrorHandler post error" + url + " " + strMsg);
						// Attempts run with count 0, 1, 2 and 3; a failure at 0 to 2 resends with
						// count + 1, so the fourth failure spools the record.
						if (count < 3) {
							syncPost(context, url, map, retryCount);
						} else {
							saveFailLogToFile(jarray);
						}
					}

				});
	}
	/**
	 * Appends to dhlog.log in the entity's file directory; with no directory the record is lost.
	 */
	private void saveFailLogToFile(JSONArray jsonArr){
		if(entity.getFileDirectory() != null){
			String filePath = entity.getFileDirectory() + File.separator + "dhlog.log";		
			DHUtils.writeStringToFile(jsonArr.toString(), filePath, true);
		}
	}
	private void reportFailLog(final String url) {
		if(entity.getFileDirectory() != null){
			String filePath = entity.getFileDirectory() + File.separator + "dhlog.log";
			if (!isPostLocalLog) {
				isPostLocalLog = true;
				final List<JSONArray> array = DHUtils.readFile(filePath);
				List<JSONArray> removeArray = new ArrayList<JSONArray>();
				if (array != null && array.size() > 0) {
					DHLogger.d("local+ fail array size " + array.size());
					for (final JSONArray item : array) {
						String dataItem = item.toString();
						DHLogger.d(dataItem);
						DHUtils.syncPost((Context) entity.getContext(), url, dataItem,
								new DHHttpCallBack<String>() {
									@Override
									public void onFailure(Throwable t,
											int errcode, String strMsg) {
									}

									@Override
									public void onSuccess(String res) {
										removeArray.add(item);
									}
								});
					}
					// Only items whose success callback has already run by now are dropped; items
					// that failed or have not reported stay in the list.
					if (removeArray.size() != 0) {
						for (JSONArray sentItem : removeArray) {
							array.remove(sentItem);
						}
					}
					
					// The file is emptied and the kept arrays are written back one by one in read
					// order.
					DHUtils.clearInfoForFile(filePath);
					for (JSONArray item : array){
						DHUtils.writeStringToFile(item.toString(), filePath, true);
					}
				}
				// Cleared even when the file held nothing, so the next success can try again.
				isPostLocalLog = false;
			}
		}
	}

}
