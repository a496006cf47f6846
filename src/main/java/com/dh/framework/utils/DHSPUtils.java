package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one private preferences file: the persisted CacheManager values, the log and language
 * settings, the platform's login keys and the log SDK's "track" config.
 */
public class DHSPUtils {

    private static final String FILE_NAME = "dh_sdk_prefs";

    private static volatile DHSPUtils instance;

    private final SharedPreferences preferences;

    private DHSPUtils(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs a context; it may be a base context (DHApplication.attachBaseContext).
     * Later calls return the same instance whatever context they pass.
     */
    public static DHSPUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DHSPUtils.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new DHSPUtils(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * True when the value was written to disk.
     */
    public boolean setString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean setInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }
}
