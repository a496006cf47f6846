/*
 * Faq slot: shows the FAQ list, optionally with custom data and tags, opens a chat and sets the
 * user id with user info.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.plugin.base.IDHPluginSub;

import java.util.HashMap;

public interface IDHFaq extends IDHPluginSub {
	void showFaqs(Activity activity);

	void showFaqs(Activity activity, HashMap<String, Object> customData);

	void showFaqs(Activity activity, HashMap<String, Object> customData, String[] tags);

	void showChat(Activity activity);

	void setUid(String uid, HashMap<String, String> userInfo);
}
