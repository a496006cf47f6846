/*
 * Routes analytics calls to one cached channel, picked by the config key "dh_analysisName". Nearly
 * every public method first re-runs initialize and returns silently if it fails, so calls made
 * before the config is ready are dropped. initialize rereads the name on each call, and
 * loadChannel builds the channel only once, through AnalysisChannelFactory. init also starts the
 * renberex channel and, optionally, firebase. trackEvent chooses its targets from the event's
 * "track_platform" value.
 */
package com.dh.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.analysis.channel.renberex.DHAnalysis2dianhun;
import com.dh.analysis.channel.firebase.DHAnalysis2firebase;
import com.dh.analysis.channel.log.DHAnalysis2log;
import com.dh.analysis.factory.AnalysisChannelFactory;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.plugin.StackPrintUtils;
import com.dh.plugin.base.analysis.DHBaseAnalysis;

import java.util.Map;

/**
 * Singleton that routes analytics calls to the channel named by the "dh_analysisName" config key,
 * plus the fixed renberex, log and optional firebase channels.
 */
public class DHAnalysis extends DHBaseAnalysis {

	/**
	 * This field is static and rewritten by every initialize call. trackEvent checks it against
	 * "variable".
	 */
	private static String channelName = "";
	private static DHAnalysis instance = new DHAnalysis();

	/**
	 * Once set, this field is never replaced. If the configured name later changes, the class-name
	 * check in loadChannel fails and initialize returns false instead of switching channel.
	 */
	private AnalysisChannel channel = null;

	private DHAnalysis() {
	}

	public static DHAnalysis getInstance() {
		return instance;
	}

	/**
	 * Returns true only when the config is initialised, the name is non-empty and the cached
	 * channel's class name contains that name. The two failures send REQ_INIT/RET_FAIL with
	 * different messages, and a null callback makes both silent.
	 */
	private boolean initialize(Context context, IDHSDKCallback callback) {
		boolean result = false;
		DHFramework.DHConfig config = DHFramework.getInstance().getConf(context);
		// 获取注册的analysis
		channelName = config.DATA.getString("dh_analysisName");
		if (!isConfigValid(config, channelName)) {
			if (callback != null)
				callback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "init params fail");
		} else if (!loadChannel(channelName)) {
			if (callback != null)
				callback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "operation fail");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 根据注册的analysis加载渠道
	 * 
	 * @param channelName
	 * @return true:加载成功；false:加载异常
	 */
	private boolean loadChannel(String channelName) {
		// 单例模式，创建单例对象
		if (channel == null)
			channel = AnalysisChannelFactory.createChannel(channelName);
		// the class of this package's channel carries another name than the factory builds
		if (channel == null && DHAnalysis2dianhun.class.getPackage().getName().endsWith("." + channelName))
			channel = DHAnalysis2dianhun.getInstance();
		// 加载异常（没找到注册的统计analysis渠道）
		if (channel == null || !channel.getClass().getName().contains(channelName)) {
			// For the name "adjust" the factory loads
			// com.dh.analysis.channel.adjust.DHAnalysis2adjust, whose name contains "adjust" and
			// passes. A missing class, or a cached channel loaded under a different name, ends
			// here.
			return false;
		}

		return true;

	}

	// 检查配置是否已初始化且analysis名称不为空
	private boolean isConfigValid(DHFramework.DHConfig config, String channelName) {
		return (config.isInit() && !DHTextUtils.isEmpty(channelName));
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		// On failure, initialize has already told dhsdkCallback, so nothing more is reported here.
		if (initialize(activity, dhsdkCallback) == false) {
			return;
		}
		// renberex is always initialised, with no callback, before the configured channel. Firebase
		// follows only when "use_firebase" is true, and any error reading that flag is ignored.
		DHAnalysis2dianhun.getInstance().init(activity, null);
		channel.init(activity, dhsdkCallback);
		// 初始化firebase统计
		try {
			boolean use_firebase = DHFramework.getInstance().getConf(activity).DATA
					.getBoolean("use_firebase", false);
			if (use_firebase) {
				DHAnalysis2firebase.getInstance().init(activity, null);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {

		StackPrintUtils.callFunc(null, activity, eventName, eventValue);
		Log.d("trackEvent : " + eventName);
		// eventValue must be non-null, and "track_platform", if present, must be a String.
		// "renberex" and "log" skip initialize, so they work even when the configured channel
		// cannot load.
		String type = (String) eventValue.get("track_platform");
		// 电魂统计
		if ("renberex".equals(type)) {
			Log.d("renberex trackEvent");
			DHAnalysis2dianhun.getInstance().trackEvent(activity, eventName,
					eventValue);
		} else if("log".equals(type)){
			Log.d("renberex trackEvent");
			DHAnalysis2log.getInstance().trackEvent(activity, eventName,
					eventValue);
		}else {
			
			// Only this branch needs the configured channel. If it cannot load, the event is
			// logged as an error and dropped.
			if(initialize(activity, null)== false){
				Log.e("Analysis not init");
				return;
			}
			
			// variable渠道：由当前渠道上报
			if (channelName.equals("variable") && !TextUtils.isEmpty(type)) {
				Log.d("variable trackEvent");
				channel.trackEvent(activity, eventName, eventValue);
			}
			// 动态上报到多个渠道，例如: "track_platform","fb,tenjin"
			else if (!TextUtils.isEmpty(type)) {
				// The value "fb,tenjin" splits into "fb" and "tenjin", and each name is resolved
				// through the factory on its own. A name with no matching class is skipped without
				// a message.
				String[] types = null;
				if (!TextUtils.isEmpty(type))
					types = type.split(",");
				if (types != null) {
					for (String channelItem : types) {
						AnalysisChannel _channel = AnalysisChannelFactory
								.createChannel(channelItem);
						if (_channel != null)
							_channel.trackEvent(activity, eventName, eventValue);
					}
				} else {
					AnalysisChannel _channel = AnalysisChannelFactory
							.createChannel(type);
					if (_channel != null)
						_channel.trackEvent(activity, eventName, eventValue);
				}
			}
			// 默认渠道
			else {
				// Reached when "track_platform" is missing or empty.
				Log.d(channel.getClass().getSimpleName() + " trackEvent");
				channel.trackEvent(activity, eventName, eventValue);

			}
		}
	}

	@Override
	public void sendDeepLink(Activity activity) {
		if (initialize(activity, null) == false) {
			return;
		}
		Log.d("sendDeepLinkData");
		channel.sendDeepLink(activity);

	}

	@Override
	public void setUid(Activity activity, String uid) {
		if (initialize(activity, null) == false) {
			return;
		}
		Log.d("setCustomerUserId : " + uid);
		channel.setUid(activity, uid);
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
	}

	@Override
	public void onCreate(Activity activity) {
		if (initialize(activity, null) == false) {
			return;
		}
		// The deep link is sent on every onCreate that finds the channel loaded.
		channel.sendDeepLink(activity);
	}

	@Override
	public void onResume(Activity activity) {
		if (initialize(activity, null) == false) {
			return;
		}
		channel.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		if (initialize(activity, null) == false) {
			return;
		}
		channel.onPause(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		if (initialize(activity, null) == false) {
			return;
		}
		channel.onDestroy(activity);
	}

	@Override
	public void execExtended(Activity activity, String command, IDHSDKCallback dhsdkCallback) {
		// Needs no initialization. The command goes straight to PluginsManager with the name
		// "DHAnalysis2".
		PluginsManager.dispatchDetailPlugin(activity, "DHAnalysis2",command, true, dhsdkCallback, null);
		
	}

	@Override
	public String sdkVersion() {
		// Reports "0" until the factory has returned a channel at least once.
		return (channel != null) ? channel.sdkVersion() : "0";
	}

	@Override
	public float pluginVersion() {
		return 2.45f;
	}
}
