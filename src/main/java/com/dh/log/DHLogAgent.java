package com.dh.log;

import android.app.Activity;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.server.DHUrl;

/**
 * Starts the SDK's event log: the "401" records of DHLogger.d/w/e(event, "401", json) go to the
 * "logUrl" address of urlConfig, with the DHErrorBaseInfo fields and the SDK and plugin versions.
 */
public class DHLogAgent {

	private static final DHLogAgent agent = new DHLogAgent();

	private boolean isInit = false;

	private DHLogAgent() {
	}

	public static DHLogAgent getInstance() {
		return agent;
	}

	/**
	 * Registers the "401" handler once per process; later calls do nothing. Records logged before
	 * this call reach no handler.
	 *
	 * @param sdkVer     the SDK version, sent as sdk_ver
	 * @param pluginsVer the chosen plugins and their versions, sent as plugin_version
	 */
	public synchronized void initLog(Activity activity, String sdkVer, String pluginsVer) {
		if (activity == null) {
			DHLogger.d("DHLogAgent initLog activity is null");
			return;
		}
		if (isInit) {
			return;
		}
		isInit = true;
		DHLogInit.builder()
				.context(activity)
				.tag(DHErrorHandler.GameType.ERROR_SERVER)
				.baseInfo(DHErrorBaseInfo.class)
				.register(new DHErrorHandler())
				.url(DHUrl.queryUrl(activity, "logUrl", null))
				.put("dev_uuid", DHDeviceUtils.getDeviceMD5(activity))
				.put("sdk_ver", sdkVer)
				.put("plugin_version", pluginsVer)
				.fileDirectory(DHUtils.getAppCacheDir(activity))
				.build();
	}
}
