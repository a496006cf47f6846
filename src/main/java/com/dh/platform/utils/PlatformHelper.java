/*
 * Static helpers for the channel platform layer. They create the channel implementation by class
 * name, resolve the channel id and app name, and add channel query parameters to URLs. They also
 * persist login type and login result in preferences and convert login results. A periodic
 * heartbeat log runs once started. The heartbeat shares the static flags with setHeartbeatStopped,
 * which pauses reporting without cancelling the timer.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.entities.NativeLoginReturn;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlatformHelper {
	private static boolean loginPending = false;
	private static boolean heartbeatStarted = false;
	/**
	 * Volatile because it is written by callers and read on the Timer thread in each heartbeat
	 * tick.
	 */
	private static volatile boolean heartbeatStopped = false;

	/* 创建渠道平台 */
	public static IDHPlatformUnion createPlatform(String spid) {
		// An empty spid falls back to the test channel; a null spid throws here.
		if (spid.equals("")) {
			spid = "test";
			android.util.Log.d("DH_", "母包默认使用测试渠道");
		}
		// For spid "abc" the singleton is looked up as com.dh.platform.channel.abc.DHPlatform2abc;
		// anything not implementing IDHPlatformUnion yields null.
		String controller = "DHPlatform2" + spid;

		Object instance = DHHookUtils.getClassSingleton(
				"com.dh.platform.channel." + spid + "." + controller);

		return (instance instanceof IDHPlatformUnion) ? (IDHPlatformUnion)instance : null;
	}

	/* 获取应用名 */
	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		String app_name = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			app_name = pi.applicationInfo.loadLabel(pm).toString().trim();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getLocalizedMessage());
			app_name = "";
		}
		return app_name;
	}
	/* 获取渠道id */
	public static int getChannelId(Context context) {
		int dh_channel_id = DHFramework.getInstance().getConf(context).DATA.getInt("dh_channelId");
		int default_channel_id = dh_channel_id;
		// The config value 9999 only changes the fallback default to 3000. A channel id previously
		// saved under "channelID" always wins over the config.
		if (default_channel_id == 9999) {
			default_channel_id = 3000;
		}

		Log.d("channelId =========== " + dh_channel_id);
		return DHSPUtils.getInstance(context).getInt("channelID", default_channel_id);
	}

	/**
	 * 判断是否开启支付log
	 */
	public static boolean isPayLogEnabled(){
		return "true".equals(CacheManager.getString("logcat_pay"));
	}

	public static boolean isLoginLogEnabled(){
		return "true".equals(CacheManager.getString("logcat_login"));
	}

	/**
	 * 添加渠道参数到链接中
	 * @param url 原地址
	 * @return 添加渠道参数后的地址
	 */
	public static String appendChannelInfo(String url){
		// Only parameters absent from the URL are added, so existing values are never overwritten.
		String appid = DHSDKHelper.query("dh_appId");
		String channelId = DHSDKHelper.query("dh_channelId");
		String mainChannelId = DHSDKHelper.query("dh_mainchannel");
		String subChannelId = DHSDKHelper.query("dh_secochannel");

		try{
			Uri oriUri = Uri.parse(url);
			String urlAppidTmp = oriUri.getQueryParameter("appid");
			String urlChannelTmp = oriUri.getQueryParameter("channel_id");
			String urlMainChannelTmp = oriUri.getQueryParameter("main_channel");
			String urlSubChannelTmp = oriUri.getQueryParameter("sub_channel");

			if (TextUtils.isEmpty(urlAppidTmp)){
				urlAppidTmp = "&appid=" + appid;
			}else{
				urlAppidTmp = "";
			}

			if (TextUtils.isEmpty(urlChannelTmp)){
				urlChannelTmp = "&channel_id=" + channelId;
			}else{
				urlChannelTmp = "";
			}

			if (TextUtils.isEmpty(urlMainChannelTmp)){
				urlMainChannelTmp = "&main_channel=" + mainChannelId;
			}else{
				urlMainChannelTmp = "";
			}

			if (TextUtils.isEmpty(urlSubChannelTmp)){
				urlSubChannelTmp = "&sub_channel=" + subChannelId;
			}else{
				urlSubChannelTmp = "";
			}

			// Parameters are appended with a leading "&" either way: "a" becomes "a?&appid=..."
			// and "a?channel_id=5" becomes
			// "a?channel_id=5&appid=...&main_channel=...&sub_channel=...".
			if (!url.contains("?")){
				url += "?";
			}

			url += urlAppidTmp + urlChannelTmp + urlMainChannelTmp + urlSubChannelTmp;
		}catch (Exception e){
			Log.e("addChannelInfoToUrl exception:" + url + "," + e.toString());
		}
		return url;
	}

	/* 保存渠道id */
	public static void saveChannelId(Context context, int channelId) {
		DHSPUtils.getInstance(context).setInt("channelID", channelId);
	}
	/* 保存登陆类型 */
	public static void saveLoginType(Context context, int loginType) {
		DHSPUtils.getInstance(context).setInt("loginType", loginType);
	}
	/* 获取登陆类型 */
	public static int getLoginType(Context context) {
		// -2 means no login type has been saved yet.
		return DHSPUtils.getInstance(context).getInt("loginType", -2);
	}
	/* 保存登陆结果 */
	public static boolean saveLoginResult(Context context, String loginresult) {
		try{
			JSONObject jobj = DHJsonUtils.fromJson(loginresult);
			// The userinfo value is replaced by its string form, so a nested object is stored as a
			// JSON string. Input without userinfo, or that fails to parse, is stored unchanged by
			// the final line.
			if (jobj.has("userinfo")){
				try{
					Object o = jobj.get("userinfo");
					if (o != null){
						String userInfo = o.toString();
						jobj.remove("userinfo");
						jobj.put("userinfo",userInfo);
						Log.d("save current login info: " + jobj.toString());
						return DHSPUtils.getInstance(context).setString("loginResult", jobj.toString());
					}
				}catch (Exception e){
					Log.d(e.toString());
				}
			}
		}catch (Exception e){
			Log.d(e.toString());
		}

		return DHSPUtils.getInstance(context).setString("loginResult", loginresult);
	}
	/* 获取登陆结果 */
	public static String getLoginResult(final Context context) {
		String dhresult = DHSPUtils.getInstance(context).getString("loginResult", "");
		Log.d("query last login info: " + dhresult);
		return dhresult;
	}
	/* 清除登陆结果 */
	public static final boolean clearLoginResult(final Context context) {
		// Goes through the same path as a normal save, which ends by storing the given string.
		return saveLoginResult(context, "");
	}

	/* 将NativeLoginReturn转化成LoginReturn */
	public static LoginReturn convertLoginReturn(NativeLoginReturn info)
	{
		LoginReturn newInfo = new LoginReturn();
		if (info != null)
		{
			newInfo.setAccount(info.getAccount());
			newInfo.setAccountid(info.getAccountid());
			// accountview is filled from the account, not a separate view field, and getUserinfo()
			// must be non-null when info is. A null info yields an empty LoginReturn.
			newInfo.setAccountview(info.getAccount());
			newInfo.setBindChannel(info.getBindChannel());
			newInfo.setLogintype(info.getLogintype());
			newInfo.setRegion(info.getRegion());
			newInfo.setSign(info.getSign());
			newInfo.setTimestamp(info.getTimestamp());
			newInfo.setToken(info.getToken());
			newInfo.setUserinfo(info.getUserinfo().toJson());
		}

		return newInfo;
	}

	public static void setHeartbeatStopped(boolean stop){
		PlatformHelper.heartbeatStopped = stop;

		Log.d("设置停止心跳:" + (stop ? "true" : "false"));
	}

	/**
	 * The started flag is never reset, so only the first call creates a timer. Later calls do
	 * nothing, even after setHeartbeatStopped(true).
	 */
	public static void startHeartbeat(){
		if (!PlatformHelper.heartbeatStarted){
			PlatformHelper.heartbeatStarted = true;

			/* 默认1分钟上传一次心跳 */
			long defaultTime = 60 * 1000L;
			String dynamicTime = CacheManager.getString("dhGameHeartBeatInteval");
			if (!TextUtils.isEmpty(dynamicTime)){
				// The dynamic interval is in milliseconds, and a non-numeric value throws before
				// the timer is created but after the started flag is set.
				defaultTime = Long.parseLong(dynamicTime);
				Log.d("发现动态配置心跳间隔："+defaultTime);
			}

			Timer tt = new Timer();
			tt.schedule(new TimerTask() {
				@Override
				public void run() {
					boolean isLoginGameServer = DHPlatform.isLoginGameServer();
					// Each tick reports only while not stopped and logged in to the game server;
					// otherwise it just logs and waits for the next tick.
					if (!heartbeatStopped && isLoginGameServer){
						String jsonStr = DHLogJson.Json()
								.data("zid", DHPlatform.getGameUserInfo().getZoneId())
								.data("sid", DHPlatform.getGameUserInfo().getAreaId() + "")
								.data("role_id", DHPlatform.getGameUserInfo().getRoleId())
								.data("is_login", "1").toJson();
						Log.d("游戏心跳开始上报:" + jsonStr);
						DHLogger.log("ttl", "101", jsonStr);
					}else{
						Log.d("切后台或游戏登出，停止游戏心跳上报");
					}
				}
			},0,defaultTime);
		}

	}

}
