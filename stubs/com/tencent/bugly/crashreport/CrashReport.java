// Stand-in for Tencent Bugly's CrashReport. The served AAR (com.tencent.bugly:crashreport:4.1.9.3)
// loads under Robolectric, but its init then contacts Tencent's report server, an outside host
// this machine must not reach, and prints stack traces;
// crash reporting has no job in this app, so init does nothing here.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {}
}
