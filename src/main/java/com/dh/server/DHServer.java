/*
 * Loads SDK settings from remote servers into CacheManager and can set up Alibaba Cloud's DNS
 * resolver. A static block registers a CacheManager observer whose init starts
 * requestDynamicConfig and then requestConfig. Each response, a JSON object, is flattened into
 * string entries of CacheManager, and DHUrl's URL cache is cleared afterwards. Every address is
 * looked up by name through DHUrl.queryUrl. A comma-separated list of dynamic config addresses is
 * tried in order, moving on only when a request fails. initCommonCfg runs the DNS setup, and the
 * port and app config methods only log.
 */
package com.dh.server;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的各种 服务
 * 提供
 * 1.请求链接配置
 * 2.请求 SDK 配置
 */

public class DHServer {

    public final static float                                VERSION = 2.02f;
    /**
     * Static initializers run in source order, so this instance already exists when the static
     * block below registers the observer that calls getInstance.
     */
    private static     DHServer                              instance = new DHServer();
    private            String                                keyOne="***********************";
    private            String                                keyTwo="***************************";


    static {
        // Registered once, when the class is first loaded. Dynamic config is requested before the
        // static config, and if both responses carry the same key, whichever is applied last stays
        // in the cache.
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context context) {
                DHServer.getInstance().requestDynamicConfig(context);
                DHServer.getInstance().requestConfig(context);
            }

            @Override
            public int initType() {
                return InitManager.NOW_INIT;
            }
        });

    }


    public static DHServer getInstance() {
        return instance;
    }

    private DHServer() {
    }



    /**
     * Does nothing unless a non-empty alidns_accountId is cached and DNSResolver can be found by
     * Class.forName. The reflective check comes first so that a build without the Alibaba library
     * returns here instead of reaching the DNSResolver calls.
     */
    public void initAliyunDNS(Context context) {

        String accountId = CacheManager.getString("alidns_accountId");

        Log.d("initAliyunDNS : " + accountId);
        if (!TextUtils.isEmpty(accountId)) {
            //先判断 阿里云 有没有 接入
            try {
                Class.forName("com.alibaba.pdns.DNSResolver");
            } catch (ClassNotFoundException e) {
                Log.d("DNSResolver 不存在");
                return;
            }


            DNSResolver.Init(context.getApplicationContext(), accountId);
            DNSResolver.setEnableShort(false);

            //设置 IPV6
            DNSResolver.setEnableIPv6(false);//必须设置为 false

            DNSResolver.setEnableCache(true);
            DNSResolver.setEnableSpeedTest(true);


            DNSResolver.setEnableSchedulePrefetch(false);//定时刷新 未使用
            DNSResolver.setMaxTtlCache(MAX_TTL_CACHE);//强制阿里云 ttl 时间
            DNSResolver.setMaxNegativeCache(NEGATIVE_CACHE_TTL);//本地否定缓存时间
            DNSResolver.setSchemaType("http");//请求类型 ：http
            DNSResolver.setSpeedPort(80);//使用 80 端口测速

            DNSResolver.getInstance().setMaxCacheSize(MAX_CACHE_SIZE);
            String loginHost = DHUrl.queryUrl(context, "loginHost", null);
            loginHost = loginHost.replace("https://", "").replace("http://", "");
            if (!TextUtils.isEmpty(loginHost)) {
                DNSResolver.getInstance().preLoadDomains("1", new String[]{loginHost});
            }


        } else {
            Log.d("不使用 Aliyun DNS");
        }
    }

    private static final int MAX_TTL_CACHE = 3600;
    private static final int NEGATIVE_CACHE_TTL = 30;
    private static final int MAX_CACHE_SIZE = 100;

    /**
     * Passes a null callback, and the two-argument form only logs and never calls a callback.
     */
    public void initPortAddress(Context context) {
        initPortAddress(context, null);
    }

    public void initPortAddress(Context context, final DHHttpCallBack<String> callback) {
        Log.d("移除initPortAddress");
    }

    public void initCommonCfg(Context context) {

        initAliyunDNS(context);
        initAppCfg(context);
    }

    public void initAppCfg(Context context) {
        Log.d("移除initAppCfg");
    }

    public void initAppCfg(final Context context, final DHHttpCallBack<String> callback) {

        Log.d("移除initAppCfg");

    }

    private void requestChinaSdkLink(Context context) {
        if (DHAPPUtils.isChina(context)) {
            String url = DHUrl.queryUrl(context, "chinaSDKLink", null);
            DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(context, false, false) {
                @Override
                public void onSuccess(String response) {
                    logResponse(response);
                }

                public void logResponse(String s) {
                    Log.d(s);
                }

                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    Log.e(strMsg);
                }
            }, 3, 1);
        }
    }

    /**
     * appId and packageName go to DHUrl.queryUrl to build the config address. A JSONException is
     * only printed, so the URL is built from whatever was put before it.
     */
    private void requestConfig(Context context) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("appId", CacheManager.getString("dh_appId"));
            paramJson.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = DHUrl.queryUrl(context, "config", paramJson);
        Log.d("initConfig:" + url);
        ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
        hashMap.put("t", System.currentTimeMillis() + "");
        DHHttpUtils.get(context, url, hashMap, new DHHttpCallBack<String>(context, false, false) {
            @Override
            public void onSuccess(String response) {
                applyConfig(response);
            }

            // Every top-level key is stored as a string through String.valueOf: a number 5 becomes
            // "5", a nested object becomes its JSON text and JSON null becomes "null". Only the
            // constructor can throw here, so either all keys are stored or none are, and in that
            // case the URL cache is kept.
            public void applyConfig(String s) {
                Log.d(s);
                try {
                    JSONObject jsonData = new JSONObject(s);
                    Iterator<String> it = jsonData.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = String.valueOf(jsonData.get(key));
                        CacheManager.put(key, value);
                    }
                    DHUrl.clearUrlCache();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                Log.e(strMsg);
            }
        }, 3, 1);
    }

    /**
     * A value with commas is treated as a fallback list, e.g. "a,b" gives ["a","b"], tried from
     * index 0. A single address is requested once, without the "t" parameter that requestConfig
     * adds.
     */
    private void requestDynamicConfig(Context context) {
        String url = DHUrl.queryUrl(context, "dynamicConfig", null);
        Log.d("initDynamicConfig:" + url);
        if (url.contains(",")) {
            String[] urls = url.split(",");
            // String.split drops trailing empty strings, so a value of just "," yields an empty
            // array and no request is made.
            if (null != urls && urls.length > 0) {
                tryRequestConfig(context, urls, 0);
            }

        } else {
            ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
            DHHttpUtils.get(context, url, hashMap, new DHHttpCallBack<String>(context, false, false) {
                @Override
                public void onSuccess(String response) {
                    applyConfig(response);
                }

                public void applyConfig(String s) {
                    Log.d(s);
                    try {
                        JSONObject jsonData = new JSONObject(s);
                        Iterator<String> it = jsonData.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = String.valueOf(jsonData.get(key));
                            CacheManager.put(key, value);
                        }
                        DHUrl.clearUrlCache();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    Log.e(strMsg);
                }
            }, 3, 1);
        }
    }

    /**
     * Requests urls[index] and, only on failure, recurses with index + 1, so any success ends the
     * chain. For ["a","b","c"], if a fails and b succeeds, c is never requested. If all fail, each
     * failure is logged and the chain stops after the last entry. An index at or past the end does
     * nothing.
     */
    public static void tryRequestConfig(final Context context, final String[] urls, final int index) {
        if (index < urls.length) {
            // An empty entry, such as the middle of "a,,b", is still passed on as an address.
            final String url = urls[index];
            ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
            DHHttpUtils.get(context, url, hashMap, new DHHttpCallBack<String>(context, false, false) {
                @Override
                public void onSuccess(String response) {
                    applyConfig(response);
                }

                // A response that is not valid JSON still counts as a success here, so the next
                // address is not tried.
                public void applyConfig(String s) {
                    Log.d(s);
                    try {
                        JSONObject jsonData = new JSONObject(s);
                        Iterator<String> it = jsonData.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = String.valueOf(jsonData.get(key));
                            CacheManager.put(key, value);
                        }
                        DHUrl.clearUrlCache();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    Log.e(strMsg);
                    // fall back to the next configured address
                    final int next = index + 1;
                    if (next <= urls.length - 1) {
                        tryRequestConfig(context, urls, next);
                    }
                }
            }, 3, 1);
        }
    }
}
