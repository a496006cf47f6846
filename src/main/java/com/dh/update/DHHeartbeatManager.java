/*
 * Keeps a logged-in session under server and clock control, holding all of its state in static
 * fields. startHeartbeat reads the login JSON and loads two cached configs, an anti-addiction
 * cut-off time and the heartbeat endpoint and interval. Unless a session is already looping, start
 * replaces any earlier pool with one that runs two fixed-delay jobs. HeartbeatSchedule sends a GET
 * with the login fields and ends the session when the reply's data.action is logout, and
 * AddictionSchedule checks every 30 seconds whether the cut-off has passed. Both jobs end the
 * session through stopAddiction, which clears loop, shuts down the pool, logs the logout and opens
 * AntiAddictActivity.
 */
package com.dh.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DHHeartbeatManager {
    private static Addiction mAddiction;
    private static HeartbeatItem mHeartbeat;
    private static IDHSDKCallback mDhsdkCallback;
    /**
     * type starts as optInt of logintype (0 when that value is not numeric), and getHeartbeatUrl
     * overwrites it when logintype is one of its known names.
     */
    private static int type = 0;
    private static String logintype = "";
    private static String dev_uuid = "";
    private static String token = "";
    private static String accountid = "";
    private static ScheduledExecutorService executor = null;
    private static final Object lock = new Object();
    /**
     * shut is the cut-off in epoch milliseconds: 0 when none was configured, -1 after
     * stopAddiction; only values above 0 are acted on.
     */
    private static volatile long shut = 0;
    /**
     * loop is true from a successful start until stopHeartbeat; each scheduled job returns at once
     * when it is false.
     */
    private static volatile boolean loop = false;

    public static void startHeartbeat(Context context, String json, IDHSDKCallback sdkCallback) {
        initConfig(context);
        Log.d("dh heartbeat: startHeartbeat");
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("logintype");
            logintype = jsonObject.optString("logintype");
            dev_uuid = jsonObject.optString("mobileinfo");
            // getString throws when token or accountid is missing, which skips the rest of this
            // block; those fields then keep the values of an earlier call, which start empty.
            token = jsonObject.getString("token");
            accountid = jsonObject.getString("accountid");

            if (TextUtils.isEmpty(dev_uuid)) {
                dev_uuid = DHDeviceUtils.getDeviceMD5(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accountid)) {
            Log.d("dh heartbeat: accountid is null");
            return;
        } else {
            // The test-and-set runs under lock so two concurrent calls cannot both start a pool; a
            // call made while looping returns without replacing the callback.
            synchronized (lock) {
                if (loop) {
                    return;
                }
                loop = true;
            }
            mDhsdkCallback = sdkCallback;
            Log.d("dh heartbeat: begin start");
            start(context);
        }
    }

    private static void initConfig(Context context) {
        initAddiction(context);
        initHeartbeat(context);
    }

    private static void initAddiction(Context context) {
        // Loaded once; stopAddiction resets mAddiction to null so that the next initConfig rereads
        // the cache.
        if (mAddiction != null) {
            return;
        }
        String antiConfig = CacheManager.getString("dh_client_anti_addiction");
        if (TextUtils.isEmpty(antiConfig)) {
            Log.d("dh heartbeat: addiction is null");
            return;
        }
        Log.d("dh heartbeat: antiConfig=" + antiConfig);
        Addiction addiction = DHJsonUtils.fromJson(antiConfig, Addiction.class);
        if (addiction == null) {
            Log.d("dh heartbeat: addiction is null");
            return;
        }
        mAddiction = addiction;
        // A closed config is still kept, so it is not parsed again, but shut stays at its previous
        // value (0 at first, -1 after a stop).
        if (!addiction.isOpen()) {
            return;
        }
        try {
            String timeZone = addiction.getTimeZone();
            if (TextUtils.isEmpty(timeZone)) {
                timeZone = "GMT+8";
            }
            // The cut-off is the current date in the configured zone at hour:minute:00.000; with
            // hour 22, minute 0 and GMT+8 it is 22:00 of the current GMT+8 day, fixed at the
            // moment this runs.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            calendar.set(Calendar.HOUR_OF_DAY, addiction.getHour());
            calendar.set(Calendar.MINUTE, addiction.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            shut = calendar.getTimeInMillis();
            Log.d("dh heartbeat: shutdown=" + shut);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void initHeartbeat(Context context) {
        if (mHeartbeat == null) {
            String gameConfig = CacheManager.getString("heartbeat");
            if (TextUtils.isEmpty(gameConfig)) {
                Log.d("dh heartbeat: gameConfig is null");
            } else {
                Log.d("dh heartbeat: gameConfig=" + gameConfig);
                //沈迷记录参数上报
                DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT", "401", DHLogJson.Json().log(gameConfig).toJson());
                mHeartbeat = DHJsonUtils.fromJson(gameConfig, HeartbeatItem.class);
                if(mHeartbeat == null) {
                    Log.d("dh heartbeat is null");
                } else {
                    Log.d("dh heartbeat: init config");
                    try {
                        JSONObject jsonObject = new JSONObject(gameConfig);
                        // A config without the autoStart key is forced to auto-start, whatever the
                        // parser left in the field.
                        if (!jsonObject.has("autoStart")) {
                            mHeartbeat.setAutoStart(true);
                        }
                        Log.d("dh heartbeat: autoStart=" + mHeartbeat.isAutoStart());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void start(Context context) {
        // Without a config or endpoint nothing starts, so the loop flag is cleared for a later start.
        if (mHeartbeat == null) {
            Log.d("dh heartbeat is null");
            loop = false;
            return;
        }
        String acptapi = getHeartbeatApi(context);
        if (acptapi == null) {
            Log.d("dh heartbeat: acptapi is null");
            loop = false;
            return;
        }

        // The earlier pool is detached and shut down before the new one is made; shutdown cancels
        // its pending periodic runs but lets a running one finish.
        if (executor != null) {
            ScheduledExecutorService oldExecutor = executor;
            executor = null;
            if (!oldExecutor.isShutdown()) {
                try {
                    oldExecutor.shutdown();
                } catch (Throwable ignored) {
                }
            }
        }
        // Three threads serve the two jobs; with fixed delay, each next run is timed from the end
        // of the previous one, so a slow heartbeat request pushes back only its own schedule.
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(3);
        executor = pool;
        Log.d("dh heartbeat: STARTED");

        // The heartbeat goes first: a cut-off already past stops the session (and this pool) at
        // once on the first check.
        // A config without an interval (0) repeats each minute, the shortest it can give.
        //心跳包定时器
        pool.scheduleWithFixedDelay(new HeartbeatSchedule(acptapi, context), 0, Math.max(mHeartbeat.getInterval(), 1),
                TimeUnit.MINUTES);
        //防沉迷定时器
        pool.scheduleWithFixedDelay(new AddictionSchedule(context), 0, 30, TimeUnit.SECONDS);
    }

    public static void stopHeartbeat() {
        // loop is cleared first, so any job that starts or reaches its loop check after this does
        // nothing; executor is nulled before shutdown so a later start does not shut the same pool
        // again.
        loop = false;
        if (executor != null) {
            ScheduledExecutorService oldExecutor = executor;
            executor = null;
            if (!oldExecutor.isShutdown()) {
                try {
                    oldExecutor.shutdown();
                } catch (Throwable ignored) {
                }
            }
        }

        Log.d("dh heartbeat: FINISHED");
    }

    public static void stopAddiction(Context context) {
        // Setting shut to -1 and dropping mAddiction stops further cut-off checks and makes the
        // next initConfig rebuild the cut-off from the cache.
        shut = -1;
        mAddiction = null;
        stopHeartbeat();
        //沈迷记录参数上报
        DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT_LOGOUT", "401", DHLogJson.Json().log("user logout").toJson());

        // This is reached from pool threads as well as from callers; the activity is started only
        // when the stored context is an Activity, and otherwise nothing is shown.
        showAntiAddictDialog(context);
    }

    public static void autoStart(Context context, String params, IDHSDKCallback sdkCallback) {
        // initConfig runs here to read autoStart and again inside startHeartbeat; the second pass
        // does not reparse configs that are already loaded.
        initConfig(context);
        if (mHeartbeat != null && mHeartbeat.isAutoStart()) {
            startHeartbeat(context, params, sdkCallback);
        }
    }

    private static String getHeartbeatApi(Context context) {
        if (mHeartbeat != null) {
            DHFramework dh = DHFramework.getInstance();
            // With the dh_eng flag on, a non-empty test endpoint wins; otherwise, or when it is
            // empty, the production endpoint is used, and null means neither is set.
            boolean isTest = dh.getConf(context).DATA.getBoolean("dh_eng");
            if (isTest) {
                String acpttestapi = mHeartbeat.getAcpttestapi();
                if (!TextUtils.isEmpty(acpttestapi)) {
                    return acpttestapi;
                }
            }
            String acptapi = mHeartbeat.getAcptapi();
            if (!TextUtils.isEmpty(acptapi)) {
                return acptapi;
            }
        }
        return null;
    }

    private static String getHeartbeatUrl(String acptapi, Context context) {
        // Known login-type names map to numeric codes, for example LoginType_Kd to 5; any other
        // name leaves type as startHeartbeat parsed it.
        switch (logintype) {
            case "LoginType_Reg"://9
                type = 9;
                break;
            case "LoginType_Kd"://5
                type = 5;
                break;

            case "LoginType_Quick_Tjl"://2
                type = 2;
                break;
            case "LoginType_Quick_Visitor"://10
                type = 10;
                break;
            case "LoginType_Quick_History"://11
                type = 11;
                break;
            case "LoginType_Common"://1
                type = 1;
                break;
        }
        // ttl carries seven comma-joined values in fixed order: account id, cached app id, type,
        // token, the getDeviceMD5 value, gamepart and cached channel id, e.g.
        // ?ttl=acc,app,5,tok,md5,part,chan.
        String url = acptapi +
                "?ttl=" + accountid + "," + CacheManager.getString("dh_appId") + "," + type + "," + token + "," + DHDeviceUtils.getDeviceMD5(context) + "," + mHeartbeat.getGamepart() + "," + CacheManager
                .getString("dh_channelId");

        Log.d(acptapi);
        return url;
    }

    private static void showAntiAddictDialog(Context context) {
        Log.d("dh heartbeat: showAntiAddictDialog");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                Intent intent = new Intent(activity, AntiAddictActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Anti-addiction settings parsed from the dh_client_anti_addiction cache entry; hour and
     * minute give the daily cut-off, and an empty timeZone falls back to GMT+8.
     */
    static class Addiction {
        boolean open;
        int hour;
        int minute;
        String timeZone;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }
    }

    /**
     * Heartbeat settings parsed from the heartbeat cache entry; interval is used with a floor of
     * 1, acpttestapi is chosen only in dh_eng mode, and gamepart is sent in every URL.
     */
    static class HeartbeatItem {
        int interval; //心跳包间隔时间 单位 - 分钟
        String acptapi;
        String acpttestapi;
        String gamepart;
        boolean autoStart = true; //是否自启动

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public String getAcptapi() {
            return acptapi;
        }

        public void setAcptapi(String acptapi) {
            this.acptapi = acptapi;
        }

        public String getAcpttestapi() {
            return acpttestapi;
        }

        public void setAcpttestapi(String acpttestapi) {
            this.acpttestapi = acpttestapi;
        }

        public String getGamepart() {
            return gamepart;
        }

        public void setGamepart(String gamepart) {
            this.gamepart = gamepart;
        }

        public boolean isAutoStart() {
            return autoStart;
        }

        public void setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
        }
    }

    static class AddictionSchedule implements Runnable {
        Context context;

        public AddictionSchedule(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            if (!loop) return;
            // The cut-off applies only when shut is positive; loop is checked again just before
            // stopping, which narrows the window for repeating a stop that happened in the
            // meantime.
            if (shut > 0 && shut < System.currentTimeMillis()) {
                if (!loop) return;
                stopAddiction(context);
                Log.d("dh heartbeat: shutdown by addiction");
            }
        }
    }

    static class HeartbeatSchedule implements Runnable {
        String acptapi;
        Context context;

        public HeartbeatSchedule(String acptapi, Context context) {
            this.acptapi = acptapi;
            this.context = context;
        }

        @Override
        public void run() {
            if (!loop) return;
            HttpURLConnection myURLConnection = null;
            try {
                // The URL is rebuilt on every beat, so it uses the login fields as they stand at
                // send time.
                String hbUrl = getHeartbeatUrl(acptapi, context);
                URL url = new URL(hbUrl);
                myURLConnection = (HttpURLConnection) url.openConnection();
                // A 6-second connect timeout is set; a 200 reply is read fully, any other code is
                // only logged, and the next beat goes ahead.
                myURLConnection.setConnectTimeout(6 * 1000);
                myURLConnection.setRequestMethod("GET");
                myURLConnection.setRequestProperty("Charset", "UTF-8");
                myURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int code = myURLConnection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    Log.d("dh heartbeat: send success");
                    InputStream input = myURLConnection.getInputStream();
                    if (input != null) {
                        byte[] buffer = new byte[256];
                        int len = 0;
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        while ((len = input.read(buffer)) > 0) {
                            byteStream.write(buffer, 0, len);
                        }
                        String enc = "UTF-8";
                        String body = byteStream.toString(enc);
                        if (!TextUtils.isEmpty(body)) {
                            Log.d(body);
                            try {
                                JSONObject json = new JSONObject(body);
                                // The reply must be JSON with a data object; a missing data object
                                // or a non-JSON body throws JSONException, which is logged and
                                // ignored.
                                JSONObject data = json.getJSONObject("data");
                                if (data.has("action")) {
                                    String action = data.getString("action");
                                    // A logout action ends the session only while still looping,
                                    // so a reply that arrives after a stop does not open the
                                    // dialog twice.
                                    if ("logout".equals(action) && loop) {
                                        DHHeartbeatManager.stopAddiction(context);
                                        Log.d("dh heartbeat: shutdown by heartbeat");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.d("dh heartbeat: send failure, code=" + code);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("dh heartbeat: failure; error=" + e);
            } finally {
                if (myURLConnection != null) {
                    myURLConnection.disconnect();
                }
            }
        }
    }
}
