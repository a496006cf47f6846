/*
 * Sets up and feeds the event-tracking log pipeline through one shared instance. init either
 * fetches a remote track config or reuses a cached copy from DHSPUtils. initSdk then builds the
 * DHLogInit pipeline, logs an appstart record and hands a device id and session id to the optional
 * callback. event, login and pay send records through DHLogger under tag "101" once initialised.
 * Before that, they keep only the latest event, which initSdk replays after set-up.
 */
package com.dh.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.base.util.DHUtils;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class DHTrackAgent {

    /**
     * Written only by initSdk; volatile so that a value set on the main thread is seen by event,
     * login and pay called from other threads.
     */
    private volatile boolean isInit = false;

    private static DHTrackAgent agent = new DHTrackAgent();

    private static String TAG = DHTrackAgent.class.getName();

    /**
     * mEventName and mJson hold one pending event; each call made before init overwrites the last,
     * so only the most recent one is replayed.
     */
    private String mEventName = "";

    private String mJson = "";

    private DHTrackAgent() {
    }

    public static DHTrackAgent getInstance() {
        return agent;
    }

    public void init(final Context context) {
        Log.d(TAG, "dhtrack init");
        init(context, null);
    }

    public void init(final Context context, final DHTrackCallback callback) {
        if (context == null) {
            Log.d(TAG, "context or productId is null");
            return;
        }
        // isInit is set only when initSdk runs, so this check stops repeat calls only once set-up
        // has finished.
        if (isInit) {
            return;
        }
        // An empty stored value means no config is cached yet, so set-up waits for the network.
        // Otherwise set-up runs at once with the cached value, and the fetch only refreshes the
        // cache.
        String track = DHSPUtils.getInstance(context).getString("track", "");
        if (TextUtils.isEmpty(track)) {
            DHExecutorManager.post(new Runnable() {
                @Override
                public void run() {
                    // The request runs on the shared executor, which keeps the network call off
                    // the caller's thread; results are passed back to the main looper.
                    DHUtils.getConfig(context, DHUrl.queryUrl(context, "trackConfig", null), DHDeviceUtils.getMetaValue(context, "dh_appId"), DHDeviceUtils.deviceId(context), new DHHttpCallBack<String>() {
                        @Override
                        public void onSuccess(final String t) {
                            try {
                                JSONObject config = new JSONObject(t);
                                // The cache write and initSdk run on the main thread; a response
                                // without a "track" key still initialises, with an empty config.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String configValue = config.get("track").toString();
                                            DHSPUtils.getInstance(context).setString("track", configValue);
                                            initSdk(context, configValue, callback);
                                        } catch (JSONException e) {
                                            initSdk(context, "", callback);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparsable response still leads to initSdk with an empty
                                // config, and so does a failed request in onFailure below.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initSdk(context, "", callback);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    initSdk(context, "", callback);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // With a cached config, set-up happens on the calling thread before the refresh
            // request is queued.
            initSdk(context, track, callback);
            DHExecutorManager.post(new Runnable() {
                @Override
                public void run() {
                    DHUtils.getConfig(context, DHUrl.queryUrl(context, "trackConfig", null), DHDeviceUtils.getMetaValue(context, "dh_appId"), DHDeviceUtils.deviceId(context), new DHHttpCallBack<String>() {
                        @Override
                        public void onSuccess(final String t) {
                            try {
                                JSONObject config = new JSONObject(t);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Only the cache is updated here; the pipeline already
                                            // built keeps the config it was given.
                                            String configValue = config.get("track").toString();
                                            DHSPUtils.getInstance(context).setString("track", configValue);
                                        } catch (JSONException e) {
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        }
                    });
                }
            });
        }
    }

    private void initSdk(Context context, String config, DHTrackCallback callback) {
        // Builds the pipeline with DHGameBaseInfo for the base fields and a DHGameHandler
        // registered under tag "101". Records go to the trackUrl endpoint, and files are kept in
        // the directory from getLogCacheDir.
        DHLogInit
                .builder()
                .context(context)
                .tag("101")
                .baseInfo(DHGameBaseInfo.class)
                .register(new DHGameHandler())
                .url(DHUrl.queryUrl(context, "trackUrl", null))
                .put("dev_uuid", DHDeviceUtils.deviceId(context))
                .put("dev_imei", DHDeviceUtils.GetPhoneIMEI(context))
                .put("sdk_ver", DHLogger.SDK_VERSION)
                .config(config)
                .fileDirectory(getLogCacheDir(context))
                .build();
        // Set after build so that later event, login and pay calls log directly instead of
        // queueing.
        isInit = true;
        JSONObject map = new JSONObject();
        try {
            map.put("start_type", "1");
            DHLogger.log("appstart", "101", map.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            DHTrackEntity entity = new DHTrackEntity();
            entity.setDevUuid(DHDeviceUtils.deviceId(context));
            // A fresh random value created here, separate from the SESSION_ID that DHLogBaseInfo
            // generates.
            entity.setSessionId(DHDeviceUtils.getStringRandom(32));
            callback.onInit(entity);
        }
        // replay the event that was queued before init finished
        if (!TextUtils.isEmpty(mEventName) && !TextUtils.isEmpty(mJson)) {
            // Both values must be non-empty, so a queued event with empty JSON is dropped instead
            // of sent.
            DHLogger.log(mEventName, "101", mJson);
            mEventName = "";
            mJson = "";
        }
    }

    public void event(String eventName, String json) {
        if (!isInit) {
            Log.d(TAG, "please init sdk");
            mEventName = eventName;
            mJson = json;
        } else {
            DHLogger.log(eventName, "101", json);
        }
    }

    public void login(String json) {
        if (!isInit) {
            Log.d(TAG, "please init sdk");
            mEventName = "account_login";
            mJson = json;
        } else {
            DHLogger.log("account_login", "101", json);
        }
    }

    public void pay(String json) {
        if (!isInit) {
            Log.d(TAG, "please init sdk");
            mEventName = "pay";
            mJson = json;
        } else {
            DHLogger.log("pay", "101", json);
        }
    }

    @SuppressLint("NewApi")
    public void appList(final Context context) {
        if (!isInit) {
            Log.d(TAG, "please init sdk");
            return;
        }
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
    }

    /**
     * Tries the external cache directory first, then the internal cache, then the files directory,
     * and returns the first one that is not null.
     */
    private String getLogCacheDir(Context activity) {
        if (activity.getExternalCacheDir() != null) {
            return activity.getExternalCacheDir().toString();
        } else if (activity.getCacheDir() != null) {
            return activity.getCacheDir().toString();
        } else if (activity.getFilesDir() != null) {
            return activity.getFilesDir().toString();
        } else { //如果没有探测到可以读写的缓存目录，返回一个空字符串
            return "";
        }
    }

    public interface DHTrackCallback {
        void onInit(DHTrackEntity entity);
    }

    /**
     * Not static, so each instance keeps a reference to the agent that created it; initSdk fills
     * both fields before passing it to onInit.
     */
    public class DHTrackEntity {
        public String devUuid;
        public String sessionId;

        public String getDevUuid() {
            return devUuid;
        }

        public void setDevUuid(String devUuid) {
            this.devUuid = devUuid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

}
