/*
 * Fills the gamepad slot; init reports slot 8 with REQ_INIT, RET_FAIL and an empty message.
 */
package com.dh.plugin.base.gamepad;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The gamepad slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyGamePad implements IDHGamePad {
    /**
     * A single instance made at class load; the private constructor keeps it the only one.
     */
    private static EmptyGamePad mEmptyGamePad = new EmptyGamePad();

    public static EmptyGamePad getInstance() {
        return mEmptyGamePad;
    }

    private EmptyGamePad() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(8, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false from both dispatch methods reports each event as not consumed, following
        // Android's dispatch convention, so it can be handled elsewhere.
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }
}
