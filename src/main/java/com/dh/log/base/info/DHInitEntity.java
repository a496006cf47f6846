package com.dh.log.base.info;

import com.dh.log.DHBaseInfo;

import java.util.Collections;
import java.util.Map;

/**
 * What a handler is set up with (see DHLogInit): where it uploads, its remote config, the folder
 * for its local files, the common fields and the fixed values added to each record.
 */
public class DHInitEntity {

	private final Object context;
	private final String tag;
	private final String url;
	private final String config;
	private final String fileDirectory;
	private final DHBaseInfo baseInfo;
	private final Map<String, String> params;

	public DHInitEntity(Object context, String tag, String url, String config,
			String fileDirectory, DHBaseInfo baseInfo, Map<String, String> params) {
		this.context = context;
		this.tag = tag;
		this.url = url;
		this.config = config;
		this.fileDirectory = fileDirectory;
		this.baseInfo = baseInfo;
		this.params = params == null ? Collections.<String, String>emptyMap() : params;
	}

	/**
	 * An android Context on Android. Declared as Object because the log SDK also runs off Android.
	 */
	public Object getContext() {
		return context;
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}

	public String getConfig() {
		return config;
	}

	/**
	 * Null when no folder was given.
	 */
	public String getFileDirectory() {
		return fileDirectory;
	}

	/**
	 * Null when no base info class was given or it could not be built.
	 */
	public DHBaseInfo getBaseInfo() {
		return baseInfo;
	}

	/**
	 * The values given with DHLogInit's put, in the order given. Never null.
	 */
	public Map<String, String> getParams() {
		return params;
	}
}
