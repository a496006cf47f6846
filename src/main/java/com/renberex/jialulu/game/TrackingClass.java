/*
 * Sends game tracking to the DH SDK. funnelTrack writes a message to DHLogger under code 401, and
 * the other two methods pass events to the SDK analysis with MainActivity.ins. Callers reach one
 * shared instance through ins().
 */
package com.renberex.jialulu.game;

import com.dh.DHSDKHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import java.util.Map;

public class TrackingClass {
    private static TrackingClass _ins;

    /**
     * Builds the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static TrackingClass ins() {
        if (_ins == null) {
            _ins = new TrackingClass();
        }
        return _ins;
    }

    //level = e;d
    public void funnelTrack(String tag, String level, String message) {
        // Any level other than "e" or "d", including null, logs nothing; calling equals on the
        // literal keeps a null level from throwing.
        if("e".equals(level)) {
            DHLogger.e(tag, "401", DHLogJson.Json()
                    .log(message)
                    .toJson());
        }
        else if("d".equals(level))
        {
            DHLogger.d(tag, "401", DHLogJson.Json()
                    .log(message)
                    .toJson());
        }
    }

    public void adjustTrack(String event, Map params) {
        DHSDKHelper.getInstance().getAnalysis().trackEvent(MainActivity.ins,"", params);
    }

    public void dhTrack(String event, Map params) {
        DHSDKHelper.getInstance().getAnalysis().trackEvent(MainActivity.ins,event, params);
    }
}
