/*
 * Fills the platform slot; init reports slot 1 with REQ_INIT, RET_FAIL and an empty message.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.List;

/**
 * The platform slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyPlatform implements IDHPlatform {
    /**
     * Made once when the class loads; the private constructor allows no other instance.
     */
    private static EmptyPlatform mEmptyPlatform = new EmptyPlatform();

    public static EmptyPlatform getInstance() {
        return mEmptyPlatform;
    }

    private EmptyPlatform() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(1, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    /**
     * login, link, logout, querySkus and pay never call their callback, so a game waiting on any
     * of them gets no answer.
     */
    @Override
    public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void link(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void querySkus(Activity activity, List<String> skuIds, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public void pay(Activity activity, String payInfo, IDHSDKCallback dhsdkCallback) {
    }

    /**
     * setGameUserInfo drops its event type and user info.
     */
    @Override
    public void setGameUserInfo(Activity activity, String eventType, String gameUserInfo) {
    }

    /**
     * initApplication does nothing, so no Application-level setup happens while this plugin fills
     * the slot.
     */
    @Override
    public void initApplication(Application application) {
    }
}
