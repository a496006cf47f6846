/*
 * Queues a trace task for one host at most once per app launch, on top of BaseTask's queue.
 * enqueue asks canEnqueue, which needs a non-empty mtrTrack cache value and a stored per-host time
 * older than the platform launch time. On success it queues the task and stores the current time
 * under the host in the dh_mtrtask preferences. When the task runs, doTask fills an empty appid
 * from the manifest meta-data and passes everything to the Tools singleton.
 */
package com.dh.traceping.tools.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.traceping.Tools;

public class MTRTask extends BaseTask {

    /**
     * mContext is set by every constructor and backs the preferences and meta-data lookups;
     * mActivity is null only for the Context constructor, and doTask picks the init overload by
     * that.
     */
    private Context mContext;
    private Activity mActivity;
    private String appid = "";
    private String areaid = "";
    private String uid = "";
    private String host;
    private int trace_time = 35;

    private static final String ConfigName = "dh_mtrtask";

    public MTRTask(Activity activity, String appid, String areaid, String uid, String host, int trace_time) {
        super();
        mActivity = activity;
        mContext = activity;
        this.appid = appid;
        this.areaid = areaid;
        this.uid = uid;
        this.host = host;
        this.trace_time = trace_time;
        // duration is trace_time plus 15, times 1000: the default 35 gives 50000.
        this.duration = (trace_time + 15) * 1000;
    }

    public MTRTask(Context context, String host, int trace_time) {
        super();
        mContext = context;
        mActivity = null;
        this.host = host;
        this.trace_time = trace_time;
        this.duration = (trace_time + 15) * 1000;

        // Only the Context-based task is set to LOW priority; the Activity constructors leave
        // priority as BaseTask sets it.
        setPriority(TaskPriority.LOW);
    }

    public MTRTask(Activity activity, String host, int trace_time) {
        this(activity, "", "", "", host, trace_time);
    }

    public MTRTask(Activity activity, String host) {
        this(activity, "", "", "", host, 35);
    }

    @Override
    public void doTask() {
        Log.d("appid:" + getMetaValue(mContext, "dh_appId"));

        Log.d("areaid:" + areaid);
        Log.d("uid:" + uid);
        Log.d("host:" + host);
        Log.d("trace_time:" + trace_time);
		if (TextUtils.isEmpty(appid)) {
			appid = getMetaValue(mContext, "dh_appId");
		}
        Tools trace = Tools.getSingleton();
        if (mActivity == null) {
            trace.init(mContext, appid, areaid, uid, host, trace_time);
        } else {
            trace.init(mActivity, appid, areaid, uid, host);
        }
    }

    /**
     * Reads an application meta-data entry from the manifest; returns "" when the context is null,
     * the package has no meta-data or the lookup throws NameNotFoundException.
     */
    public String getMetaValue(Context context, String key) {
        try {
            if (context != null) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    return String.valueOf(info.metaData.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void enqueue() {
        if (mContext == null) {
            Log.e("MTRTask context is null");
            return;
        }
        if (canEnqueue(host)) {
            super.enqueue();
            // The time is written right after queuing, before the task runs, so a second enqueue
            // for the same host in this launch is refused even if the first has not finished.
            setLong(host, System.currentTimeMillis());
        }
    }

    /*
     * 判断是否可以进行检测
     */
    private boolean canEnqueue(String host) {
        try {
            String mtrTrack = CacheManager.getString("mtrTrack");
            if (TextUtils.isEmpty(mtrTrack)) {
                Log.i("未配置mtrTrack,默认不检测");
                return false;
            }
        } catch (Exception e) {
            Log.i("未配置mtrTrack,默认不检测");
            return false;
        }
        // A host never checked reads 0, so it passes whenever the launch time is above 0; any
        // stored time at or after this launch's start means it was already queued.
        long checkedHostTime = getLong(host, 0);
        long startTime = DHPlatform.getInstance().getLaunchTime();
        if (checkedHostTime >= startTime) {
            android.util.Log.e("DHUnion", host + "在本次启动已检测mtr,跳过");
            return false;
        }
        return true;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(ConfigName, Context.MODE_MULTI_PROCESS);
    }

    private boolean setLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    private long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }
}
