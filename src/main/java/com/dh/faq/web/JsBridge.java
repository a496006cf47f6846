/*
 * Object exposed to page JavaScript. Its @JavascriptInterface methods return the SDK version,
 * cached login data, app config, translated values and header values, write log events, and pass
 * back and close requests to a WebInteraction. The data methods build JSON strings from
 * CacheManager and from the device and UI helpers. onBack and webClose move to the UI thread of
 * the Activity context before calling the interaction, because bridge calls arrive on a WebView
 * background thread.
 */
package com.dh.faq.web;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.web.WebInteraction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge exposed to the JavaScript of the FAQ web page.
 */
public class JsBridge {

    protected WebInteraction interaction;
    protected WebView mWebView;
    protected Context mContext;

    public static final String JS_NAME = "CDLAndroid";

    public static final String VERSION = "2.2.0";

    public JsBridge(@NonNull Context context) {
        this(context, null, null);
    }

    public JsBridge(@NonNull Context context, WebView webView) {
        this(context, webView, null);
    }

    public JsBridge(@NonNull Context context, WebInteraction interaction) {
        this(context, null, interaction);
    }

    public JsBridge(@NonNull Context context, WebView webView, WebInteraction interaction) {
        mContext = context;
        mWebView = webView;
        this.interaction = interaction;
    }

    /**
     * Annotated so the page can call toString, which returns the bridge name.
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return JS_NAME;
    }

    @JavascriptInterface
    public String getSDKVersion() {
        return VERSION;
    }


    /**
     * Not exposed to JavaScript. It loads only when a WebView was passed in and
     * DHUIHelper.showNetFailed returns false, and it logs any exception instead of throwing.
     */
    public void webViewLoad(String url) {

        try {
            boolean showFailed = DHUIHelper.showNetFailed(mContext);
            if (showFailed) return;
            if (mWebView != null) mWebView.loadUrl(url);
        } catch (Exception e) {
            new DHException(e).log();
        }
    }


    /**
     * Builds a javascript: URL that calls the named function with json as a single-quoted string,
     * e.g. callback f and json {} give javascript:f('{}').
     */
    private String getJSCallback(String callback, String json) {
        return "javascript:" + callback + "('" + json + "')";
    }

    private String getJSDefaultCallback(String json) {
        return getJSCallback("onDHSDKResult", json);
    }

    @JavascriptInterface
    public boolean isSignin() {
        return true;
    }

    @JavascriptInterface
    public String findSigninInfo() {
        String result = CacheManager.getString("loginResult");
        Log.d("findSigninInfo: " + result);
        return result;
    }

    /**
     * Any JSONException falls back to an empty object, so the page always receives parseable JSON.
     */
    @JavascriptInterface
    public String getAppConfig() {
        String result;
        try {
            JSONObject json = new JSONObject();
            json.put("appid", CacheManager.getString("dh_appId"));
            json.put("mobileinfo", DHDeviceUtils.getDeviceMD5(mContext));
            json.put("language", DHUIHelper.getSDKLanguage(mContext));
            json.put("showLogout", CacheManager.getString("dh_center_logout"));
            Log.d("getAppConfig:"+DHJsonUtils.toJson(json));
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "{}";
        }

        return result;
    }

    @JavascriptInterface
    public void onBack() {
        Log.d("onBack");
        if (interaction != null) {
            // A context that is not an Activity has no runOnUiThread, so the request is dropped.
            if (mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interaction.onBack();
                    }
                });

            }
        }
    }

    @JavascriptInterface
    public void webClose() {
        Log.d("webClose");
        if (interaction != null) {
            if (mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interaction.webClose();
                    }
                });

            }
        }
    }

    @JavascriptInterface
    public String translate(String params) {
        return DHAndroidUtils.tool(mContext, params);
    }

    @JavascriptInterface
    public String getHeaderValues() {
        // Each header name is looked up through DHAndroidUtils.tool and stored under the same key.
        // A name that fails to read is skipped, and a null or empty list gives {}.
        JSONArray jsonArray = DHAndroidUtils.headers();
        JSONObject jsonObject = new JSONObject();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String key = jsonArray.getString(i);
                    jsonObject.put(key, DHAndroidUtils.tool(mContext, key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void logEvent(String tag, String level, String message) {
        // Only level e logs as an error; any other value, including null, logs at debug level.
        if ("e".equals(level)) {
            DHLogger.e(tag, "401", DHLogJson.Json().log(message).toJson());
        } else {
            DHLogger.d(tag, "401", DHLogJson.Json().log(message).toJson());
        }
    }
}
