/*
 * init fails with slot 4, REQ_INIT, RET_FAIL and an empty message, so init's callback hears
 * RET_FAIL when no ad plugin is present.
 */
package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The ad slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyAd implements IDHAd {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static EmptyAd mEmptyAd = new EmptyAd();

    public static EmptyAd getInstance() {
        return mEmptyAd;
    }

    private EmptyAd() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(4, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    /**
     * Neither couldPlayAd nor playAd calls its callback, so a game waiting on either gets no
     * answer.
     */
    @Override
    public void couldPlayAd(Activity activity, String placementId, int advType, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void playAd(Activity activity, String placementId, int advType, IDHSDKCallback dhsdkCallback) {
    }
}
