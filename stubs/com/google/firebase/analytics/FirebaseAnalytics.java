// Stand-in for Firebase Analytics (the service is Google's and not served here). One instance per
// process, as the SDK has; it keeps each event it is given, with its parameters, and logs it (tag
// "FirebaseAnalytics") so a run shows it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** Each event as "name {key=value, ...}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) values.put(key, params.get(key));
        }
        events.add(name + " " + values);
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + values);
    }
}
