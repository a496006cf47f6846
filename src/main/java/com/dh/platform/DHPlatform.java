/*
 * Forwards each SDK call to one channel union, which is created on first use from the manifest's
 * dh_channelName and then reused by this singleton. Calls that need the union do nothing while it
 * is missing, except init, which reports failure. Login results pass through LoginIntercept and
 * then the session wrapper, which caches a successful login and starts the account heartbeat
 * before the game's callback runs. The role from setGameUserInfo is held statically, cached as
 * JSON and handed to the union.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.channel.otherpay.DHPlatform2otherpay;
import com.dh.platform.channel.tools.intercept.LoginIntercept;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.utils.PlatformHelper;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.update.DHHeartbeatManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The platform slot of the SDK: hands each call of the game on to the channel union named by the
 * manifest's dh_channelName (PlatformHelper.createPlatform), turning the game's JSON and List
 * forms into the forms the unions take. It also holds the signed-in session (getSDKCfg) and the
 * game's role.
 */
public class DHPlatform implements IDHPlatform {
	private static final DHPlatform instance = new DHPlatform();
	/**
	 * Static, so every caller sees one role. It is replaced only when setGameUserInfo parses a new
	 * role.
	 */
	private static DHPlatformGameUserInfo gameUserInfo = new DHPlatformGameUserInfo();

	private final DHPlatformCfg sdkCfg = new DHPlatformCfg();
	/**
	 * Taken once, when the singleton is built during class initialization.
	 */
	private final long launchTime = System.currentTimeMillis();
	/**
	 * Stays null until createPlatform returns a union. onConfigurationChanged reads it directly.
	 */
	private IDHPlatformUnion mUnion;

	private DHPlatform() {
	}

	public static DHPlatform getInstance() {
		return instance;
	}

	public DHPlatformCfg getSDKCfg() {
		return sdkCfg;
	}

	public long getLaunchTime() {
		return launchTime;
	}

	/**
	 * The role the game set last; empty before that.
	 */
	public static DHPlatformGameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}

	/**
	 * True once the game has set a role, i.e. it entered a game server.
	 */
	public static boolean isLoginGameServer() {
		// A null or empty role id counts as not having entered a server.
		return gameUserInfo.getRoleId() != null && gameUserInfo.getRoleId().length() > 0;
	}

	/**
	 * A new id for one login or link attempt, carried by its log records.
	 */
	public static String getLoginUniqueId() {
		return UUID.randomUUID().toString();
	}

	public static String getBindUniqueId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A JSON object message gets the channel type added if it has none; any other text becomes
	 * {"channelType":channelType,"result":msg}.
	 */
	public static String getMergeChannelTypeResult(String channelType, String msg) {
		try {
			JSONObject result = DHJsonUtils.fromJson(msg);
			// For example, with channelType "x", the text "done" gives an object with result
			// "done" and channelType "x". A message already holding channelType "y" keeps "y".
			if (result == null) {
				result = new JSONObject().put("result", msg);
			}
			if (!result.has("channelType")) {
				result.put("channelType", channelType);
			}
			return result.toString();
		} catch (Exception e) {
			// If the JSON cannot be built, the message is returned unchanged.
			return msg;
		}
	}

	/**
	 * The time a server request took (DHHttpUtils reports each one).
	 */
	public static void addRequestTaken(String url, long requestTaken) {
		Log.d("request " + url + " took " + requestTaken + "ms");
	}

	/**
	 * Hands each result on to callback; a successful login (1, 0) first puts its account id, token
	 * and login type where the SDK's readers find them (CacheManager) and starts the account
	 * heartbeat.
	 */
	private static IDHSDKCallback session(final Activity activity, final IDHSDKCallback callback) {
		return new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				// Request 1 with result 0 is a successful login. Every other result reaches the
				// callback untouched.
				if (requestCode == 1 && resultCode == 0) {
					JSONObject login = DHJsonUtils.fromJson(data);
					// Each value is cached under the same key name. A key missing from the login
					// JSON is cached as "" by optString.
					for (String key : new String[] {"accountid", "token", "logintype"}) {
						CacheManager.put(key, login.optString(key));
					}
					DHHeartbeatManager.autoStart(activity, data, callback);
				}
				// Runs after the cache is filled, so code reacting to the login already finds the
				// account id and token.
				callback.onDHSDKResult(requestCode, resultCode, data);
			}
		};
	}

	private IDHPlatformUnion union(Activity activity) {
		// A null union is not kept, so the next call tries createPlatform again.
		if (mUnion == null) {
			mUnion = PlatformHelper.createPlatform(DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName", ""));
		}
		return mUnion;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		IDHPlatformUnion union = union(activity);
		if (union == null) {
			// Request 0 with result 1 tells the game that init failed.
			dhsdkCallback.onDHSDKResult(0, 1, "init fail");
		} else {
			union.init(activity, dhsdkCallback);
		}
	}

	@Override
	public String sdkVersion() {
		return DHSDKHelper.SDK_VERSION;
	}

	@Override
	public float pluginVersion() {
		return DHSDKHelper.VERSION;
	}

	@Override
	public void login(final Activity activity, final IDHSDKCallback dhsdkCallback) {
		if (union(activity) != null) {
			mUnion.login(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					// Every login result, failed or not, goes through LoginIntercept, which
					// receives the session wrapper rather than the game's callback.
					new LoginIntercept().intercept(activity, mUnion, "login", session(activity, dhsdkCallback), requestCode, resultCode, data);
				}
			});
		}
	}

	@Override
	public void link(Activity activity, IDHSDKCallback dhsdkCallback) {
		if (union(activity) != null) {
			mUnion.link(activity, dhsdkCallback);
		}
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		// Stopped before the union check, so logout ends the heartbeat even when no union exists.
		DHHeartbeatManager.stopHeartbeat();
		if (union(activity) != null) {
			mUnion.logout(activity, dhsdkCallback);
		}
	}

	@Override
	public void querySkus(Activity activity, List<String> skuIds, IDHSDKCallback dhsdkCallback) {
		if (union(activity) != null) {
			// The game's list is copied into a new ArrayList before the union gets it.
			mUnion.querySkus(activity, new ArrayList<>(skuIds), dhsdkCallback);
		}
	}

	@Override
	public void pay(Activity activity, String payInfo, IDHSDKCallback dhsdkCallback) {
		if (union(activity) != null) {
			// Pay goes through DHPlatform2otherpay as request 2, result 0, with payInfo as the
			// data. The game's callback gets its result from there.
			new DHPlatform2otherpay().intercept(activity, mUnion, "pay", dhsdkCallback, 2, 0, payInfo);
		}
	}

	@Override
	public void setGameUserInfo(Activity activity, String eventType, String info) {
		DHPlatformGameUserInfo userInfo = DHJsonUtils.fromJson(info, DHPlatformGameUserInfo.class);
		// When info does not parse, the previous role is kept, but it is still cached, the
		// heartbeat started and the role passed to the union.
		if (userInfo != null) {
			gameUserInfo = userInfo;
		}
		CacheManager.put("gameUserInfo", DHJsonUtils.toJson(gameUserInfo));
		PlatformHelper.startHeartbeat();
		if (union(activity) != null) {
			mUnion.setGameUserInfo(activity, eventType, gameUserInfo);
		}
	}

	@Override
	public void initApplication(Application application) {
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		if (union(activity) != null) {
			mUnion.exit(activity, dhsdkCallback);
		}
	}

	@Override
	public void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
		// Sent to the "DHPlatform2" plugin whether or not a union exists. The session wrapper lets
		// a login result from there be cached as well.
		PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", params, true, session(activity, dhsdkCallback), null);
	}

	@Override
	public void onCreate(Activity activity) {
		if (union(activity) != null) {
			mUnion.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (union(activity) != null) {
			mUnion.onStart(activity);
		}
	}

	@Override
	public void onRestart(Activity activity) {
		if (union(activity) != null) {
			mUnion.onRestart(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (union(activity) != null) {
			mUnion.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (union(activity) != null) {
			mUnion.onPause(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (union(activity) != null) {
			mUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (union(activity) != null) {
			mUnion.onDestroy(activity);
		}
	}

	@Override
	public void onBackPressed(Activity activity) {
		if (union(activity) != null) {
			mUnion.onBackPressed(activity);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (union(activity) != null) {
			mUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (union(activity) != null) {
			mUnion.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// No activity is given here, so the union cannot be created. A change before the union
		// exists is dropped.
		if (mUnion != null) {
			mUnion.onConfigurationChanged(newConfig);
		}
	}
}
