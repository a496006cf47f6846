/*
 * Fills the faq slot through DHBaseFaq; init reports slot 5 with REQ_INIT, RET_FAIL and an empty
 * message, and nothing else answers.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.HashMap;

/**
 * The faq slot when none is configured, with one shared instance. Only init responds, through
 * DHPluginUtils.emptyPluginCallback.
 */
public class EmptyFaq extends DHBaseFaq {
    /**
     * Created once at class load and reached only through getInstance, since the constructor is
     * private.
     */
    private static EmptyFaq mEmptyFaq = new EmptyFaq();

    public static EmptyFaq getInstance() {
        return mEmptyFaq;
    }

    private EmptyFaq() {
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHPluginUtils.emptyPluginCallback(5, DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "", dhsdkCallback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    /**
     * The three showFaqs overloads, showChat and setUid each show nothing and keep nothing,
     * whatever custom data or tags are passed.
     */
    @Override
    public void showFaqs(Activity activity) {
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData) {
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData, String[] tags) {
    }

    @Override
    public void showChat(Activity activity) {
    }

    @Override
    public void setUid(String uid, HashMap<String, String> userInfo) {
    }
}
