package com.dh.faq.channel.notice;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.faq.web.FaqWebDialog;
import com.dh.plugin.base.executor.PluginExecutor;
import com.dh.server.DHUrl;

/**
 * The notice: exec {"unionsdk_type":"faq","plugin_type":"notice"} opens the "notice" page of
 * urlConfig in a FaqWebDialog and answers (33, 0, url).
 */
public class DHFaq2notice implements PluginExecutor {

    private static DHFaq2notice instance = new DHFaq2notice();

    private DHFaq2notice() {
    }

    public static DHFaq2notice getInstance() {
        return instance;
    }

    /**
     * Not reached: DHFaq dispatches extended only.
     */
    @Override
    public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
    }

    @Override
    public void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
        String url = DHUrl.queryUrl(activity, "notice", null);
        new FaqWebDialog(activity, url).show();
        dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_PLUGIN, 0, url);
    }
}
