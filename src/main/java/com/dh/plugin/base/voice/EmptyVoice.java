package com.dh.plugin.base.voice;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The voice slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyVoice implements IDHVoice {
    private static EmptyVoice mEmptyVoice = new EmptyVoice();

    public static EmptyVoice getInstance() {
        return mEmptyVoice;
    }

    private EmptyVoice() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(7, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }
}
