package com.dh.faq.factory;

import com.dh.faq.FaqDelegate;
import com.dh.framework.utils.DHHookUtils;

public class FaqFactory {

    /**
     * For "web" this looks up com.dh.faq.channel.web.DHFaq2web. It returns null when there is no
     * singleton or it is not a FaqDelegate.
     */
    public static FaqDelegate create(String channel) {
        Object delegate = DHHookUtils.getClassSingleton("com.dh.faq.channel." + channel + ".DHFaq2" + channel);
        return delegate instanceof FaqDelegate ? (FaqDelegate) delegate : null;
    }
}
