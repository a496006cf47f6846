/*
 * Holds the script-callable queries shared by both bridge subclasses: login state and login result
 * as JSON, app config, request headers, screen density, a tool lookup, logging, and opening this
 * app's settings page. Every one of them reads mContext, which only the subclasses assign, so it
 * must be set before page script calls in. It also builds "javascript:" callback URLs that the
 * host can load to push a result back into the page.
 */
package com.dh.platform.channel.tools.ui.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;

import java.util.HashMap;
import java.util.Map;

public abstract class DHToolJSBase implements DHToolJSInterface {
    public static final String JS_NAME = "CDLAndroid";
    public static final String VERSION = "2.2.2";
    protected Context mContext;


    /**
     * Also exposed to script, returning JS_NAME instead of the default object description.
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return JS_NAME;
    }

    @Override
    public String getJSCallback(String funcName, String result) {
        StringBuilder sb = new StringBuilder();
        // For example, funcName "cb" and result "ok" give javascript:cb('ok'); the result is
        // placed between single quotes exactly as passed.
        sb.append("javascript:").append(funcName).append("('").append(result).append("')");
        return sb.toString();
    }

    @Override
    public String getJSDefaultCallback(String result) {
        // Calls the page function onDHSDKResult with the result.
        return getJSCallback("onDHSDKResult", result);
    }

    @Override
    @JavascriptInterface
    public String findSigninInfo() {

        // Serializes the login result held in the platform's SDK config; the JSON is logged as
        // well as returned.
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String result = DHJsonUtils.toJson(loginResult);

        Log.d("findSigninInfo: " + result);

        return result;
    }


    @JavascriptInterface
    public float getDensity() {
        // The display's density scale factor, for example 2.0 on a screen with twice the baseline
        // density.
        return mContext.getResources().getDisplayMetrics().density;
    }

    @JavascriptInterface
    public void permissionSet() {

        Log.d("permissionSet");

        // Opens the system app-details page for this package, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /*
     *  参数：无
     *  返回：   true或者false
     * */
    @JavascriptInterface
    public boolean isSignin() {
        return DHPlatform.getInstance().getSDKCfg().isLogin();
    }

    @JavascriptInterface
    public String getAppConfig() {
        Bundle metaData = DHFramework.getInstance().getConf(mContext).DATA;
        Map<String, String> map = new HashMap();
        // Bundle.getInt gives 0 when dh_appId is absent, so appid becomes "0". Every value is
        // stored as a string, and showLogout is "true" unless dh_center_logout is set to false.
        map.put("appid", metaData.getInt("dh_appId") + "");
        map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(mContext));
        map.put("language", DHUIHelper.getSDKLanguage(mContext));
        map.put("showLogout", metaData.getBoolean("dh_center_logout", true) + "");

        String json = DHJsonUtils.toJson(map);

        Log.d("getAppConfig:" + json);
        return json;
    }

    /*
     *
     *  参数：无
     *  返回：   所有请求头信息
     * */
    @JavascriptInterface
    public String headers() {
        return DHAndroidUtils.allHeader(mContext);
    }


    @JavascriptInterface
    public String tool(String flag) {
        return DHAndroidUtils.tool(mContext, flag);
    }




    @JavascriptInterface
    public void log(String tag, String type, String message) {

        // Only type "d" logs at debug level. Any other type, including null, logs as an error. The
        // message is wrapped in a DHLogJson object before it is logged.
        if ("d".equals(type)) {
            DHLogger.d(tag, "401", DHLogJson.Json().log(message).toJson());
        } else
            DHLogger.e(tag, "401", DHLogJson.Json().log(message).toJson());
    }

}
