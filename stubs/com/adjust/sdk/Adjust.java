// Stand-in for the Adjust SDK's Adjust facade (the SDK would send to Adjust's servers, which this
// machine cannot reach). It keeps the config it was started with and whether an activity is in
// the foreground, and the push token it was handed.
package com.adjust.sdk;

import android.content.Context;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static String pushToken;

    public static void onCreate(AdjustConfig adjustConfig) { config = adjustConfig; }
    public static void onResume() { resumed = true; }
    public static void onPause() { resumed = false; }
    public static void setPushToken(String token, Context context) { pushToken = token; }
}
