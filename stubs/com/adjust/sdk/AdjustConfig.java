// Stand-in for the Adjust SDK's AdjustConfig (the SDK would send to Adjust's servers, which this
// machine cannot reach). It only holds what the callers set.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public boolean sendInBackground;
    public boolean readMobileEquipmentIdentity;
    public String defaultTracker;
    public long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * Only stored here, whereas the SDK's own config also applies the level to its logger right
     * away.
     */
    public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
    public void setSendInBackground(boolean sendInBackground) { this.sendInBackground = sendInBackground; }
    public void setReadMobileEquipmentIdentity(boolean readMobileEquipmentIdentity) { this.readMobileEquipmentIdentity = readMobileEquipmentIdentity; }
    public void setDefaultTracker(String token) { defaultTracker = token; }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment + " logLevel=" + logLevel
                + " sendInBackground=" + sendInBackground + " defaultTracker=" + defaultTracker;
    }
}
