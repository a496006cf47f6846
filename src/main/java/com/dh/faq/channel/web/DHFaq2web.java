package com.dh.faq.channel.web;

import android.app.Activity;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.FaqDelegate;
import com.dh.faq.web.FaqWebDialog;
import com.dh.faq.web.JsBridge;
import com.dh.server.DHUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * The web FAQ (dh_faqName "web"): the "faq" page of urlConfig in a FaqWebDialog, with the uid
 * and user info given to setUid and the game's custom data in its query.
 */
public class DHFaq2web implements FaqDelegate {

    private static DHFaq2web instance = new DHFaq2web();
    private final HashMap<String, String> user = new HashMap<>();

    private DHFaq2web() {
    }

    public static DHFaq2web getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return JsBridge.VERSION;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(0, 0, "faq init ok");
    }

    @Override
    public void showFaqs(Activity activity) {
        showFaqs(activity, null);
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData) {
        Uri.Builder url = Uri.parse(DHUrl.queryUrl(activity, "faq", null)).buildUpon();
        for (Map.Entry<String, String> e : user.entrySet()) {
            url.appendQueryParameter(e.getKey(), e.getValue());
        }
        if (customData != null) {
            for (Map.Entry<String, Object> e : customData.entrySet()) {
                url.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        new FaqWebDialog(activity, url.build().toString()).show();
    }

    /**
     * The web page has no tag filter: the tags are not used.
     */
    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> customData, String[] tags) {
        showFaqs(activity, customData);
    }

    /**
     * The chat is reached from the same page.
     */
    @Override
    public void showChat(Activity activity) {
        showFaqs(activity);
    }

    @Override
    public void setUid(String uid, HashMap<String, String> userInfo) {
        user.clear();
        if (userInfo != null) {
            user.putAll(userInfo);
        }
        user.put("uid", uid);
    }
}
