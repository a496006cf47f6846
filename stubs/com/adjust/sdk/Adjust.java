// Stand-in for the Adjust SDK's Adjust facade (the SDK would send to Adjust's servers, which this
// machine cannot reach). It keeps the config it was started with, whether an activity is in the
// foreground, the events it was given and the push token it was handed, and logs each call (tag
// "Adjust") so a run shows it.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static String pushToken;
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "onCreate " + adjustConfig);
    }

    public static void onResume() {
        resumed = true;
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        resumed = false;
        Log.i("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.i("Adjust", "setPushToken " + token);
    }
}
