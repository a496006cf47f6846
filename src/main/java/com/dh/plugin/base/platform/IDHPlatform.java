/*
 * Platform slot: account login, link and logout, querying SKUs by id, paying with a payInfo string
 * and reporting game user info. initApplication is the only method here given an Application
 * instead of an Activity.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.List;

public interface IDHPlatform extends IDHPluginSub {
	void login(Activity activity, IDHSDKCallback dhsdkCallback);

	void link(Activity activity, IDHSDKCallback dhsdkCallback);

	void logout(Activity activity, IDHSDKCallback dhsdkCallback);

	void querySkus(Activity activity, List<String> skuIds, IDHSDKCallback dhsdkCallback);

	void pay(Activity activity, String payInfo, IDHSDKCallback dhsdkCallback);

	void setGameUserInfo(Activity activity, String eventType, String gameUserInfo);

	void initApplication(Application application);
}
