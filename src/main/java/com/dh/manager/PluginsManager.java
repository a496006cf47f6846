/*
 * Finds plugin implementations by building class names from JSON parameters and looking up
 * singletons through DHHookUtils, then hands each one the activity, the raw params string and a
 * callback. dispatchDetailPlugin reads plugin_type and unionsdk_type to form a channel executor
 * class name and picks execExtended or exec by isExtended. dispatchUnionPlugin reads
 * unionsdk_type, and execUnionImpl maps five known values to fixed class names. Some failure paths
 * report through callbacks and others return silently.
 */
package com.dh.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.IDHPluginSub;
import com.dh.plugin.base.executor.PluginExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 插件管理
 */

public class PluginsManager {

    public static void dispatchDetailPlugin(Activity activity,
                                            String event_type, String params,
                                            boolean isExtended,
                                            IDHSDKCallback dhsdkCallback,
                                            IDHUnionSDKCallback callback) {
        String plugin_type = null;
        String unionsdk_type = null;

        try {
            // Malformed params throw JSONException, which the catch below turns into a failure
            // callback only when isExtended is true.
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject != null) {
                // optString gives an empty string for a missing key; only an empty plugin_type
                // stops dispatch, and it does so without any callback.
                plugin_type = jsonObject.optString(Plugin.PLUGIN_TYPE);
                unionsdk_type = jsonObject.optString(Plugin.UNIONSDK_TYPE);
                if (!TextUtils.isEmpty(plugin_type)) {
                    // For event_type "Login", plugin_type "Foo" and unionsdk_type "bar", the
                    // lookup name is com.dh.bar.channel.Foo.LoginFoo.
                    String targetClsName = event_type + plugin_type;
                    // 类名: com.dh.<unionsdk_type>.channel.<plugin_type>.<event_type><plugin_type>

                    PluginExecutor pluginExecutor = (PluginExecutor)
                            DHHookUtils.getClassSingleton("com.dh." +
                                    unionsdk_type + ".channel." + plugin_type + "." +
                                    targetClsName);
                    // The extended flag also decides which callback the executor receives:
                    // dhsdkCallback for execExtended, callback for exec.
                    if (pluginExecutor != null) {
                        if (isExtended) {
                            //获取返回状态
                            pluginExecutor.execExtended(activity, params, dhsdkCallback);
                        } else {
                            pluginExecutor.exec(activity, params, callback);
                        }
                    } else {
                        // A non-extended call with no executor gets no callback; in the extended
                        // case the union callback is used only when dhsdkCallback is null.
                        if (isExtended) {
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_PLUGIN,
                                        DHSDKConst.RET_FAIL, "no find plugin");
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null, 1,
                                            "json data error " + " please check data");
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The parse failure follows the same reporting rule as the missing-executor case:
            // nothing for non-extended calls, and the JSON error message for whichever callback is
            // present.
            if (isExtended) {
                if (dhsdkCallback != null) {
                    dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_PLUGIN,
                            DHSDKConst.RET_FAIL, "json data error " + " please check data");
                } else {
                    if (callback != null) {
                        callback.onFailure(null, 1,
                                "json data error " + " please check data");
                    }
                }
            }
        }
    }

    public static void dispatchUnionPlugin(Activity activity,
                                           String params,
                                           IDHSDKCallback callback) {
        String unionsdk_type = null;

        // Both conditions must hold for this early failure, so empty params with a null callback
        // go on to the parse instead.
        if (TextUtils.isEmpty(params) && callback != null) {
            callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN,
                    DHSDKConst.RET_FAIL, "protocol or param cannot null");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    unionsdk_type = jsonObject.optString(Plugin.UNIONSDK_TYPE);

                    // An empty or missing unionsdk_type ends the call without any callback.
                    if (!TextUtils.isEmpty(unionsdk_type)) {
                        execUnionImpl(activity, params, unionsdk_type, callback);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onDHSDKResult(DHSDKConst.REQ_PLUGIN,
                            DHSDKConst.RET_FAIL, "json data error " + " please check data");
                }
            }
        }
    }

    private static void execUnionImpl(Activity activity, String params, String unionsdk,
                                      IDHSDKCallback callback) {
        IDHPluginSub pluginSub = null;
        // Only these five values map to a class, so "push" resolves com.dh.push.DHPush; any other
        // value leaves pluginSub null and nothing happens.
        switch (unionsdk) {
            case "faq":
                pluginSub = (IDHPluginSub) DHHookUtils.getClassSingleton("com.dh."
                        + unionsdk + ".DHFaq");
                break;
            case "analysis":
                pluginSub = (IDHPluginSub) DHHookUtils.getClassSingleton("com.dh."
                        + unionsdk + ".DHAnalysis");
                break;
            case "share":
                pluginSub = (IDHPluginSub) DHHookUtils.getClassSingleton("com.dh."
                        + unionsdk + ".DHShare");
                break;
            case "push":
                pluginSub = (IDHPluginSub) DHHookUtils.getClassSingleton("com.dh."
                        + unionsdk + ".DHPush");
                break;
            case "platform":
                pluginSub = (IDHPluginSub) DHHookUtils.getClassSingleton("com.dh."
                        + unionsdk + ".DHPlatform");
                break;
            default:
                break;
        }

        if (pluginSub != null) {
            // Unlike dispatchDetailPlugin, only the extended entry point is used here, always with
            // the caller's IDHSDKCallback.
            pluginSub.execExtended(activity, params, callback);
        }
    }


    /**
     * 插件
     *
     * @see com.dh.manager.PluginsManager
     */
    private static class Plugin {
        public static final String EVENT_TYPE = "event_type";
        /**
         * These are the keys read from the params JSON with optString.
         */
        public static final String PLUGIN_TYPE = "plugin_type";
        public static final String UNIONSDK_TYPE = "unionsdk_type";
    }

}
