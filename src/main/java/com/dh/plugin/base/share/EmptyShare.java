/*
 * Placeholder share channel held as one eagerly built instance behind a private constructor. Its
 * init answers the callback with a failed REQ_INIT result and an empty message, while
 * gameInviteBestowal and exit do nothing and never call their callback.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.HashMap;

public class EmptyShare extends DHBaseShare {
    private static EmptyShare mEmptyShare = new EmptyShare();

    public static EmptyShare getInstance() {
        return mEmptyShare;
    }

    private EmptyShare() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {

        DHPluginUtils.emptyPluginCallback(3, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void gameInviteBestowal(Activity activity, HashMap<String, String> shareInfo, IDHSDKCallback dhsdkCallback) {

    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {

    }
}
