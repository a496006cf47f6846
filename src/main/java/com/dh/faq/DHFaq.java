/*
 * Singleton FAQ entry point that hands each call to a FaqDelegate chosen from the configured
 * channel name. init runs prepare, which reads dh_faqName from the framework config, checks that
 * the config is initialised, builds the delegate through FaqFactory and only then forwards init to
 * it. The show, chat and uid methods forward only once a delegate exists, so calls made before a
 * successful init do nothing. execExtended bypasses the delegate and goes to PluginsManager.
 */
package com.dh.faq;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.factory.FaqFactory;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.manager.PluginsManager;
import com.dh.plugin.StackPrintUtils;
import com.dh.plugin.base.faq.DHBaseFaq;

import java.util.HashMap;

public class DHFaq extends DHBaseFaq {

    private static DHFaq instance = new DHFaq();
    private FaqDelegate faqDelegate = null;

    private DHFaq() {
    }

    public static DHFaq getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        // Reports 0 until init has loaded a delegate.
        return (faqDelegate != null) ? faqDelegate.sdkVersion() : "0";
    }

    @Override
    public float pluginVersion() {
        return 0.3f;
    }

    /**
     * Failures reach the callback with the caller's request code and status 1, with separate
     * messages for bad configuration and for a delegate that could not be loaded. It returns true
     * only when faqDelegate is ready to use.
     */
    private boolean prepare(Context context, int code, IDHSDKCallback callback) {
        DHFramework.DHConfig config = DHFramework.getInstance().getConf(context);
        String channel = config.DATA.getString("dh_faqName");
        if (!isConfigValid(config, channel)) {
            if (callback != null) {
                callback.onDHSDKResult(code, 1, "init params fail");
            }
            return false;
        }
        if (!loadDelegate(channel)) {
            if (callback != null) {
                callback.onDHSDKResult(code, 1, "operation fail");
            }
            return false;
        }
        return true;
    }

    private boolean loadDelegate(String channel) {
        if (faqDelegate == null) {
            faqDelegate = FaqFactory.create(channel);
        }
        // The delegate is created once and kept. Each call checks that its class name still
        // contains the channel, e.g. channel Foo accepts com.dh.faq.FooFaq. A changed channel
        // therefore fails here while the old delegate stays cached.
        return faqDelegate != null && faqDelegate.getClass().getName().contains(channel);
    }

    private boolean isConfigValid(DHFramework.DHConfig config, String channel) {
        return config.isInit() && !DHTextUtils.isEmpty(channel);
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        if (prepare(activity, 0, callback)) {
            faqDelegate.init(activity, callback);
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public void showFaqs(Activity activity) {
        if(null!=faqDelegate)
        faqDelegate.showFaqs(activity);
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData) {
        StackPrintUtils.callFunc(null, activity, customData);
        if(null!=faqDelegate)
        faqDelegate.showFaqs(activity,customData);
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData, String[] tags) {
        if(null!=faqDelegate)
        faqDelegate.showFaqs(activity, customData, tags);
    }

    @Override
    public void showChat(Activity activity) {
        if(null!=faqDelegate)
        faqDelegate.showChat(activity);
    }

    @Override
    public void setUid(String uid, HashMap<String, String> userInfo) {
        if(null!=faqDelegate)
        faqDelegate.setUid(uid, userInfo);
    }

    @Override
    public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
        // Routed by name to another plugin; faqDelegate plays no part in this call.
        PluginsManager.dispatchDetailPlugin(activity, "DHFaq2", params, true, callback, null);
    }
}
