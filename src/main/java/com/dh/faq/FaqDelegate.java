package com.dh.faq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.HashMap;

/**
 * A FAQ channel, chosen by dh_faqName through FaqFactory; DHFaq hands its calls on to it.
 */
public interface FaqDelegate {
    String sdkVersion();

    void init(Activity activity, IDHSDKCallback callback);

    void showFaqs(Activity activity);

    void showFaqs(Activity activity, HashMap<String, Object> customData);

    void showFaqs(Activity activity, HashMap<String, Object> customData, String[] tags);

    void showChat(Activity activity);

    void setUid(String uid, HashMap<String, String> userInfo);
}
