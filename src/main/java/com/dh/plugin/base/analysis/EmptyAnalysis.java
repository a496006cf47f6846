/*
 * Fills the analysis slot through DHBaseAnalysis; its init reports slot 2 with REQ_INIT, RET_FAIL
 * and an empty message.
 */
package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.Map;

/**
 * The analysis slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyAnalysis extends DHBaseAnalysis {
    /**
     * Built once at class load; the private constructor prevents any other instance.
     */
    private static EmptyAnalysis mEmptyAnalysis = new EmptyAnalysis();

    public static EmptyAnalysis getInstance() {
        return mEmptyAnalysis;
    }

    private EmptyAnalysis() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(2, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    /**
     * trackEvent, sendDeepLink and setUid drop their arguments, so events sent while this plugin
     * is in place are lost.
     */
    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
    }

    @Override
    public void sendDeepLink(Activity activity) {
    }

    @Override
    public void setUid(Activity activity, String uid) {
    }
}
