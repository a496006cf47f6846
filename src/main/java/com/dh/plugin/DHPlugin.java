/*
 * A process-wide singleton that holds eight plugin slots: platform, analysis, share, ad, faq,
 * push, voice and gamepad. Each slot gets either a configured implementation or an empty one from
 * DHPluginUtils, and activity lifecycle, input and permission events are forwarded to the slots.
 * init checks the framework config, then initializes every slot on the UI thread. Each plugin's
 * result is posted to a main-looper Handler and tagged with a slot id from 1 to 8. PluginCallback
 * removes answered ids from the shared plugins map and reports one combined init result once none
 * are left.
 */
package com.dh.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

import java.util.List;

public class DHPlugin implements IDHPlugin {

	/**
	 * Activity passed to the last init call, returned as-is by getActivity.
	 */
	private Activity mActivity;

	/**
	 * Eagerly created, so getInstance needs no synchronization and always returns this same
	 * object.
	 */
	private static DHPlugin instance = new DHPlugin();
	/**
	 * Static callback for SDK results; init and exit replace it, and onDestroy clears it. While it
	 * is null, sdkCallback only logs results.
	 */
	private static IDHSDKCallback mSdkCallback;

	/**
	 * Plugin slots stay null until init and again after onDestroy; the getters below substitute an
	 * empty implementation while a slot is null.
	 */
	private static IDHAnalysis mAnalysis;
	private static IDHShare mShare;
	private static IDHAd mAdvertise;
	private static IDHFaq mFaq;
	private static IDHPush mPush;
	private static IDHVoice mVoice;
	private static IDHPlatform mPlatform;
	private static IDHGamePad mGamePad;

	/**
	 * Monitor held while PluginCallback updates its round state and the plugins map.
	 */
	private static final Object LOCK = new Object();

	// 记录尚未回调初始化结果的插件，值表示该插件是否已配置
	private static SparseBooleanArray plugins = new SparseBooleanArray(8);

	/**
	 * Bound to the main looper, so plugin results are processed one at a time on the main thread,
	 * whichever thread a plugin calls back from.
	 */
	private final Handler pluginHandler = new Handler(Looper.getMainLooper(), new PluginCallback());

	/**
	 * Private so the static instance is the only one.
	 */
	private DHPlugin() {
	}

	public static DHPlugin getInstance() {
		return instance;
	}

	@Override
	public void init(final Activity activity, IDHSDKCallback sdkCallback) {
		// Stored before doInit so an early failure report, or a plugin result, already finds the
		// caller's callback.
		mSdkCallback = sdkCallback;
		mActivity = activity;

		DHLogger.d("220000::SDK_CLIENT_INIT", "401", DHLogJson.Json().log("sdk init").toJson());

		DHUIHelper.setLanguage(activity);

		Log.e("SDK不检查权限");

		doInit(activity);
	}

	/**
	 * Builds "platform-…|analysis-…|share-…|ad-…|faq-…" from the current slots; push, voice and
	 * gamepad are not included. Because the getters are used, an unset slot reports the empty
	 * plugin's version.
	 */
	private String getPluginsVersion() {
		StringBuilder verStr = new StringBuilder();
		verStr.append("platform-").append(getPlatform().pluginVersion()).append("|");
		verStr.append("analysis-").append(getAnalysis().pluginVersion()).append("|");
		verStr.append("share-").append(getShare().pluginVersion()).append("|");
		verStr.append("ad-").append(getAd().pluginVersion()).append("|");
		verStr.append("faq-").append(getFaq().pluginVersion());
		return verStr.toString();
	}

	/**
	 * When config.isInit() is false, REQ_INIT fails at once and no slot is touched. Otherwise all
	 * eight init calls run inside one UI-thread runnable. Plugin results reach pluginHandler on
	 * that same main thread, so none is handled before every id has been put into the plugins map.
	 * That prevents the countdown from reaching zero early.
	 */
	private void doInit(final Activity activity) {
		final DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);

		if (!config.isInit()) {
			sdkCallback(DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "init params fail");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initPlatform(config, activity);
				initAnalysis(config, activity);
				initShare(config, activity);
				initAdvertise(config, activity);

				initFaq(config, activity);
				initPush(config, activity);
				initVoice(config, activity);
				initGamePad(config, activity);

				// Runs after every slot is assigned, so getPluginsVersion sees the real or empty
				// plugin chosen for each slot.
				DHLogAgent.getInstance().initLog(activity, "2.81", getPluginsVersion());
			}
		});
	}

	/**
	 * Pattern shared by all init methods: a non-empty config key selects the real plugin,
	 * otherwise the empty one, and the slot is always overwritten. The plugin's init runs only if
	 * id 8 is not already pending. A repeated init before the round finishes therefore swaps the
	 * slot without initializing it again. The stored boolean records whether this id counts toward
	 * success. Even an empty plugin must answer REQ_INIT, because the combined result waits for
	 * every pending id.
	 */
	protected void initGamePad(DHFramework.DHConfig config, Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_gamepadName");
		IDHGamePad pad = hasConfig ? DHPluginUtils.getGamePad() : DHPluginUtils.getEmptyGamePad();
		mGamePad = pad;
		if (plugins.indexOfKey(8) < 0) {
			plugins.put(8, hasConfig);
			pad.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					// Every result from this plugin, not only its init answer, is tagged with id 8
					// and goes through the handler.
					sendPluginMsg(8, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme as initGamePad, with id 7 and key dh_voice.
	 */
	protected void initVoice(DHFramework.DHConfig config, Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_voice");
		IDHVoice voice = hasConfig ? DHPluginUtils.getVoice() : DHPluginUtils.getEmptyVoice();
		mVoice = voice;
		if (plugins.indexOfKey(7) < 0) {
			plugins.put(7, hasConfig);
			voice.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(7, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 4 and key dh_adName.
	 */
	private void initAdvertise(DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_adName");
		IDHAd adsPlugin = hasConfig ? DHPluginUtils.getAdvertise() : DHPluginUtils.getEmptyAd();
		mAdvertise = adsPlugin;
		if (plugins.indexOfKey(4) < 0) {
			plugins.put(4, hasConfig);
			adsPlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(4, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 3 and key dh_shareName.
	 */
	private void initShare(DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_shareName");
		IDHShare sharePlugin = hasConfig ? DHPluginUtils.getShare() : DHPluginUtils.getEmptyShare();
		mShare = sharePlugin;
		if (plugins.indexOfKey(3) < 0) {
			plugins.put(3, hasConfig);
			sharePlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(3, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 6 and key dh_pushName.
	 */
	private void initPush(DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_pushName");
		IDHPush pushPlugin = hasConfig ? DHPluginUtils.getPush() : DHPluginUtils.getEmptyPush();
		mPush = pushPlugin;
		if (plugins.indexOfKey(6) < 0) {
			plugins.put(6, hasConfig);
			pushPlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(6, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 2 and key dh_analysisName.
	 */
	private void initAnalysis(DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_analysisName");
		IDHAnalysis analysisPlugin = hasConfig ? DHPluginUtils.getAnalysis() : DHPluginUtils.getEmptyAnalysis();
		mAnalysis = analysisPlugin;
		if (plugins.indexOfKey(2) < 0) {
			plugins.put(2, hasConfig);
			analysisPlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(2, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 5 and key dh_faqName.
	 */
	private void initFaq(DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_faqName");
		IDHFaq faqPlugin = hasConfig ? DHPluginUtils.getFaq() : DHPluginUtils.getEmptyFaq();
		mFaq = faqPlugin;
		if (plugins.indexOfKey(5) < 0) {
			plugins.put(5, hasConfig);
			faqPlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(5, requestCode, resultCode, data);
				}
			});
		}
	}

	/**
	 * Same scheme, with id 1 and key dh_channelName; this slot is initialized first.
	 */
	private void initPlatform(final DHFramework.DHConfig config, final Activity activity) {
		boolean hasConfig = hasConfigPlugin(config, "dh_channelName");
		IDHPlatform platformPlugin = hasConfig ? DHPluginUtils.getPlatform() : DHPluginUtils.getEmptyPlatform();
		mPlatform = platformPlugin;
		if (plugins.indexOfKey(1) < 0) {
			plugins.put(1, hasConfig);
			platformPlugin.init(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					sendPluginMsg(1, requestCode, resultCode, data);
				}
			});
		}
	}

	private boolean hasConfigPlugin(DHFramework.DHConfig config, String keyName) {
		// Only the presence of a value matters here; the value itself is not used by this method.
		return !DHTextUtils.isEmpty(config.DATA.getString(keyName));
	}

	/**
	 * Packs the slot id as what, the request and result codes as arg1 and arg2, and the data as
	 * obj, then queues the message on the main looper.
	 */
	private void sendPluginMsg(int what, final int requestCode, final int resultCode, final String resultData) {
		Message msg = pluginHandler.obtainMessage(what, requestCode, resultCode, resultData);
		msg.sendToTarget();
	}

	/**
	 * Keeps state across the messages of one init round: whether any configured plugin answered,
	 * whether any configured plugin failed, and a text log of all answers. The state is reset
	 * after the combined result is sent.
	 */
	private class PluginCallback implements Handler.Callback {

		private boolean isInitFail = false;
		private boolean hasPlugin = false;

		private String initResult = "";

		@Override
		public boolean handleMessage(Message msg) {
			synchronized (LOCK) {
				final int what = msg.what;
				final int requestCode = msg.arg1;
				final int resultCode = msg.arg2;
				final String resultData = (String) msg.obj;

				Log.d("what:" + what + ", requestCode:" + requestCode + ", resultCode:" + resultCode + ", resultData:"
						+ resultData);

				// Results other than REQ_INIT are passed straight to the SDK callback and do not
				// touch the countdown or round state.
				if (requestCode != DHSDKConst.REQ_INIT) { // 异步的回调，直接callback
					sdkCallback(requestCode, resultCode, resultData);
				} else {
					// 初始化成功才能作为视为初始化成功
					boolean hasConfig = plugins.get(what);
					// Only configured plugins affect the outcome. Example: platform configured and
					// answering RET_OK, all others empty, gives ok. The same round with nothing
					// configured gives fail, because hasPlugin stays false.
					if (hasConfig) {
						hasPlugin = hasConfig;
						// Once a configured plugin fails, later successes in the same round cannot
						// clear the failure.
						if (!isInitFail) {
							isInitFail = resultCode == DHSDKConst.RET_FAIL; // 插件初始化失败
						}
					}
					// Each answer is appended, configured or not, for example "[1 : data] ".
					initResult += ("[" + what + " : " + resultData + "] ");

					// 判断回调次数
					plugins.delete(what);
					// Reached when the last pending id is removed. The reported text looks like
					// "init ok: { [1 : …] [2 : …] }".
					if (plugins.size() <= 0) { // 回到齐了插件的回调
						Log.i("dh init complete");

						boolean isInitOk = hasPlugin && !isInitFail;

						Log.d("hasPlugin:" + hasPlugin);
						Log.d("isInitFail:" + isInitFail);

						String result = isInitOk ? "init ok: { " : "init fail: { ";
						result += (initResult + "}");
						sdkCallback(DHSDKConst.REQ_INIT, isInitOk ? DHSDKConst.RET_OK : DHSDKConst.RET_FAIL, result);

						// Resets the round so a later init starts clean.
						isInitFail = false;
						hasPlugin = false;
						initResult = "";
					}
				}
				// Returning true marks the message as handled by this callback.
				return true;
			}
		}
	}

	/**
	 * Logs every result, then posts delivery to MAINLOOP_HANDLER. The runnable reads mSdkCallback
	 * again when it runs, so a callback swapped in between by init or exit receives the result.
	 */
	private void sdkCallback(final int requestCode, final int resultCode, final String resultData) {
		logCallbackResult(requestCode, resultCode, resultData);

		if (mSdkCallback != null) {
			DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					mSdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
				}
			});
		}
	}

	private void logCallbackResult(int requestCode, int resultCode, String resultData) {
		Log.d("requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultData: " + resultData);
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback sdkCallback) {
		// Replaces the stored callback, so later results, including pending init answers, also go
		// to this one. exit is forwarded to six slots; voice and gamepad are not called.
		mSdkCallback = sdkCallback;

		getPlatform().exit(activity, mSdkCallback);
		getAnalysis().exit(activity, mSdkCallback);
		getShare().exit(activity, mSdkCallback);
		getAd().exit(activity, mSdkCallback);
		getFaq().exit(activity, mSdkCallback);
		getPush().exit(activity, mSdkCallback);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#initApplication(android.app.Application)
	 */
	@Override
	public void initApplication(Application context) {
		// Uses DHPluginUtils.getPlatform() directly, because the platform slot is still unset at
		// application start; the config key is not checked here.
		System.out.println("initApplication:DHPlugin");
		DHPluginUtils.getPlatform().initApplication(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#getActivity()
	 */
	@Override
	public Activity getActivity() {
		return mActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#getDHSDKCallback()
	 */
	@Override
	public IDHSDKCallback getDHSDKCallback() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onCreate(android.app.Activity)
	 */
	@Override
	public void onCreate(Activity activity) {
		// Runs first: if the splash flag is unset and a launcher activity is found, the process is
		// killed and nothing below runs.
		checkForceRestartByKillApp(activity);
		
		DHLogger.d("100200::SDK_CLIENT_INVOKE_CREATE", "401", DHLogJson.Json().log("onCreate").toJson());

		DHActivityManager.onCreate(activity);

		DHUIHelper.setLanguage(activity);

		// Only platform, ad, share and analysis receive onCreate.
		getPlatform().onCreate(activity);
		getAd().onCreate(activity);
		getShare().onCreate(activity);
		getAnalysis().onCreate(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onCreate(android.app.Activity,
	 * android.os.Bundle)
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Unlike the one-argument variant, this one neither logs nor reapplies the language.
		checkForceRestartByKillApp(activity);
		
		DHActivityManager.onCreate(activity);

		getPlatform().onCreate(activity, savedInstanceState);
		getAd().onCreate(activity, savedInstanceState);
		getShare().onCreate(activity, savedInstanceState);
		getAnalysis().onCreate(activity, savedInstanceState);
	}

	/**
	 * When DHSDKHelper.hasSplashOver is false, the launcher activity is started in a fresh task
	 * and the current process is killed, so the app starts over from the launcher. If the launcher
	 * activity cannot be found or started, a message is logged and the current activity continues
	 * normally.
	 */
	private void checkForceRestartByKillApp(Activity activity) {
		if (!DHSDKHelper.hasSplashOver) {
			// 没有闪屏标识
			Log.d("闪屏标识被重置");
			
			String launchActivityName = getLauncherActivityName(activity.getApplicationContext());
			if (!TextUtils.isEmpty(launchActivityName)) {
				Log.d("闪屏Activity:"+launchActivityName);
				
				try {
					Class<?> clazz = Class.forName(launchActivityName);
					Intent intent = new Intent(activity, clazz);
					// CLEAR_TASK removes the existing activities of the task, so the restart does
					// not return to them.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					activity.startActivity(intent);
					
					// Killing the process right after startActivity means static state, the splash
					// flag included, starts over in the new process.
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					Log.e("checkForceRestartByKillApp Exception:" + e.toString());
				}
			} else {
				Log.d("闪屏Activity 未找到");
			}
		} else {
			Log.d("闪屏标识正常，进入游戏");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onStart(android.app.Activity)
	 */
	@Override
	public void onStart(Activity activity) {
		// Forwarded to the same four slots as onCreate.
		DHActivityManager.onStart(activity);

		getPlatform().onStart(activity);
		getAd().onStart(activity);
		getShare().onStart(activity);
		getAnalysis().onStart(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onRestart(android.app.Activity)
	 */
	@Override
	public void onRestart(Activity activity) {
		DHActivityManager.onRestart(activity);

		getPlatform().onRestart(activity);
		getAd().onRestart(activity);
		getShare().onRestart(activity);
		getAnalysis().onRestart(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onResume(android.app.Activity)
	 */
	@Override
	public void onResume(Activity activity) {
		DHActivityManager.onResume(activity);

		// The language is reapplied on every resume, as in init and onCreate.
		DHUIHelper.setLanguage(activity);

		getPlatform().onResume(activity);
		getAd().onResume(activity);
		getShare().onResume(activity);
		getAnalysis().onResume(activity);
		// Voice receives onResume as well as the four usual slots.
		getVoice().onResume(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onPause(android.app.Activity)
	 */
	@Override
	public void onPause(Activity activity) {
		// Forwarded to the four usual slots; voice is not paused here.
		DHActivityManager.onPause(activity);

		getPlatform().onPause(activity);
		getAd().onPause(activity);
		getShare().onPause(activity);
		getAnalysis().onPause(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onStop(android.app.Activity)
	 */
	@Override
	public void onStop(Activity activity) {
		DHActivityManager.onStop(activity);

		getPlatform().onStop(activity);
		getAd().onStop(activity);
		getShare().onStop(activity);
		getAnalysis().onStop(activity);
		// Voice is stopped along with the four usual slots.
		getVoice().onStop(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dh.plugin.base.IDHPlugin#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Not recorded in DHActivityManager; only the four usual slots receive it.
		getPlatform().onConfigurationChanged(newConfig);
		getAd().onConfigurationChanged(newConfig);
		getShare().onConfigurationChanged(newConfig);
		getAnalysis().onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dh.plugin.base.IDHPlugin#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Only the platform slot can save state.
		getPlatform().onSaveInstanceState(bundle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onBackPressed(android.app.Activity)
	 */
	@Override
	public void onBackPressed(Activity activity) {
		getPlatform().onBackPressed(activity);
		getAd().onBackPressed(activity);
		getShare().onBackPressed(activity);
		getAnalysis().onBackPressed(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The gamepad slot decides whether the key event is consumed, and its boolean is returned
		// to the caller.
		return getGamePad().dispatchKeyEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#dispatchGenericMotionEvent(android.view
	 * .MotionEvent)
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Generic motion events are likewise decided by the gamepad slot alone.
		return getGamePad().dispatchGenericMotionEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onDestroy(android.app.Activity)
	 */
	@Override
	public void onDestroy(Activity activity) {
		DHActivityManager.onDestroy(activity);

		getPlatform().onDestroy(activity);
		getAd().onDestroy(activity);
		getShare().onDestroy(activity);
		getAnalysis().onDestroy(activity);
		// With a null token, every pending post on the shared MAINLOOP_HANDLER is dropped,
		// including undelivered SDK results.
		DHFramework.MAINLOOP_HANDLER.removeCallbacksAndMessages(null);
		pluginHandler.removeCallbacksAndMessages(null);
		// Clearing the pending ids lets the next init initialize every slot again.
		plugins.clear();
		mSdkCallback = null;

		// These slots fall back to empty plugins in the getters until init runs again.
		mPlatform = null;
		mAnalysis = null;
		mShare = null;
		mAdvertise = null;
		mFaq = null;
		mPush = null;
		mVoice = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onActivityResult(android.app.Activity,
	 * int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Recorded in DHActivityManager first, then forwarded to the four usual slots.
		DHActivityManager.onActivityResult(activity, requestCode, resultCode, data);

		getPlatform().onActivityResult(activity, requestCode, resultCode, data);
		getAd().onActivityResult(activity, requestCode, resultCode, data);
		getShare().onActivityResult(activity, requestCode, resultCode, data);
		getAnalysis().onActivityResult(activity, requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dh.plugin.base.IDHPlugin#onNewIntent(android.app.Activity,
	 * android.content.Intent)
	 */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		DHActivityManager.onNewIntent(activity, intent);

		// Forwarded to the four usual slots after DHActivityManager.
		getPlatform().onNewIntent(activity, intent);
		getAd().onNewIntent(activity, intent);
		getShare().onNewIntent(activity, intent);
		getAnalysis().onNewIntent(activity, intent);
	}

	@Override
	public IDHPlatform getPlatform() {
		// Falls back to an empty platform while the slot is null, before init or after onDestroy.
		return mPlatform != null ? mPlatform : DHPluginUtils.getEmptyPlatform();
	}

	@Override
	public IDHAnalysis getAnalysis() {
		return mAnalysis != null ? mAnalysis : DHPluginUtils.getEmptyAnalysis();
	}

	/**
	 * 
	 * @return IDHShare
	 */
	@Override
	public IDHShare getShare() {
		return mShare != null ? mShare : DHPluginUtils.getEmptyShare();
	}

	@Override
	public IDHAd getAd() {
		return mAdvertise != null ? mAdvertise : DHPluginUtils.getEmptyAd();
	}

	/**
	 * 
	 * @return IDHFaq
	 */
	@Override
	public IDHFaq getFaq() {
		return mFaq != null ? mFaq : DHPluginUtils.getEmptyFaq();
	}

	@Override
	public IDHPush getPush() {
		return mPush != null ? mPush : DHPluginUtils.getEmptyPush();
	}

	/**
	 * 
	 * @return IDHVoice
	 */
	@Override
	public IDHVoice getVoice() {
		return mVoice != null ? mVoice : DHPluginUtils.getEmptyVoice();
	}

	@Override
	public IDHGamePad getGamePad() {
		// The gamepad slot is not nulled in onDestroy, so after a first init it keeps returning
		// that plugin.
		return mGamePad != null ? mGamePad : DHPluginUtils.getEmptyGamePad();
	}

	@Override
	public void exec(Activity activity, String params, IDHSDKCallback sdkCallback) {
		// Bypasses the slots; params and the callback go to PluginsManager.dispatchUnionPlugin.
		PluginsManager.dispatchUnionPlugin(activity, params, sdkCallback);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go only to the four usual slots.
		getPlatform().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		getAd().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		getShare().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		getAnalysis().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	//查询本应用的launcher Activity
	public String getLauncherActivityName(Context context) {
		// Stays null if package info cannot be read or no launcher activity is found.
		String ret = null;

		PackageInfo packageinfo = null;
		try {
			// A lookup failure is printed and leaves packageinfo null.
			packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (packageinfo != null) {
			// MAIN with the LAUNCHER category, limited to this package, finds the app's launcher
			// activities. When several match, the first one listed is used.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageinfo.packageName); //设置包名

			List<ResolveInfo> resolveinfoList = context.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				// activityInfo.name holds the class name that checkForceRestartByKillApp loads
				// with Class.forName.
				ret = resolveinfo.activityInfo.name;

				Log.d("getLauncherActivityName className:"+ret);
			}
		}

		return ret;
	}
}
