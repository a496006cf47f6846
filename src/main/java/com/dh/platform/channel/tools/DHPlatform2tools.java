/*
 * execExtended parses the params JSON and branches on event_type. Each web page goes through
 * showWebview. showWebview checks the page's login requirement, has WebLinkHelper build the URL,
 * then opens a DHWebviewDialog whose flags come from WebLinkHelper. The page's own result code is
 * relayed unchanged.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.dh.platform.utils.WebLinkHelper;
import com.dh.plugin.base.executor.PluginExecutor;
import com.dh.traceping.Tools;

import org.json.JSONObject;

/**
 * The tools channel: exec {"unionsdk_type":"platform","plugin_type":"tools","event_type":...}.
 * showWebviewByKey opens the webLink page of event_key (with jsonstring's parameters) in a
 * DHWebviewDialog; destroyAccount opens the "destroyAccount" page, whose result comes back as
 * (101, 0, "ok") or (101, 1, "back fail"); mtr hands jsonstring {appid, areaid, uid, host} to the
 * network survey of com.dh.traceping.Tools.
 */
public class DHPlatform2tools implements PluginExecutor {

	/**
	 * One shared instance with no fields, so calls share no state.
	 */
	private static DHPlatform2tools instance = new DHPlatform2tools();

	public static DHPlatform2tools getInstance() {
		return instance;
	}

	/**
	 * Not reached: DHPlatform dispatches extended only.
	 */
	@Override
	public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
	}

	@Override
	public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
		// Any exception, including params that are not JSON, ends as (REQ_PLUGIN, 1, exception
		// text).
		try {
			JSONObject json = new JSONObject(params);
			String event = json.optString("event_type");
			if ("showWebviewByKey".equals(event)) {
				// A missing jsonstring defaults to "{}".
				showWebview(activity, json.optString("event_key"), json.optString("jsonstring", "{}"), callback);
			} else if ("destroyAccount".equals(event)) {
				showWebview(activity, "destroyAccount", "{}", callback);
			} else if ("mtr".equals(event)) {
				// A jsonstring that is not JSON throws here and is reported by the catch. On
				// success this branch calls no callback.
				JSONObject survey = new JSONObject(json.optString("jsonstring", "{}"));
				Tools.getSingleton().init(activity, survey.optString("appid"), survey.optString("areaid"), survey.optString("uid"), survey.optString("host"));
			} else {
				callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN, 1, "not support");
			}
		} catch (Exception e) {
			Log.e("DHPlatform2tools execExtended exception:" + e);
			callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN, 1, String.valueOf(e));
		}
	}

	/** The page of webLink[key] with its flags; the page's result goes to callback. */
	private void showWebview(final Activity activity, final String key, String params, final IDHSDKCallback callback) {
		// This check runs before any request. For a page that needs login while there is no
		// session, the result is "not login" and no page opens.
		if (WebLinkHelper.isLoginRequired(key) && !DHPlatform.getInstance().getSDKCfg().isLogin()) {
			callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN, 1, "not login");
			return;
		}
		// The game's parameters go along only when the key asks for them; otherwise "{}" is sent.
		WebLinkHelper.openWithParams(activity, key, WebLinkHelper.isGameParamsRequired(key) ? params : "{}", new WebLinkHelper.ResultListener() {
			@Override
			public void onSuccess(int code, String url) {
				// If the config has no isLandScape, the page opens in landscape.
				boolean landScape = DHFramework.getInstance().getConf(activity).DATA.getBoolean("isLandScape", true);
				DHWebviewDialog.show(activity, new ShowWebViewBean.ShowWebviewBeanBuilder(url, WebLinkHelper.isBottomBarEnabled(key), landScape)
						.showRefreshBtn(WebLinkHelper.isRefreshButtonShown(key))
						.showBackFowardBtn(WebLinkHelper.isBackForwardButtonShown(key))
						.listener(new MessageListener() {
							@Override
							public void onSuccess(int code, String msg) {
								// The code is the page's own, not REQ_PLUGIN; the status is 0 here
								// and 1 in onFail.
								callback.onDHSDKResult(code, 0, msg);
							}

							@Override
							public void onFail(int code, String msg) {
								callback.onDHSDKResult(code, 1, msg);
							}
						}).build());
			}

			@Override
			public void onFail(String msg) {
				// The link could not be built, so the result carries REQ_PLUGIN as its code.
				callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN, 1, msg);
			}
		});
	}
}
