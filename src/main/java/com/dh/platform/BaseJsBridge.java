package com.dh.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.web.WebInteraction;

/**
 * Base of the "CDLAndroid" bridges of the SDK's web pages: the page goes back or closes through
 * the WebInteraction of the dialog that shows it (on the main thread; the page calls on its own
 * thread), and a page that bound the account hands the SDK the new session.
 */
public class BaseJsBridge {

	protected Context mContext;
	protected WebView mWebView;
	protected WebInteraction mInteraction;

	public BaseJsBridge(Context context, WebView webView, WebInteraction interaction) {
		mContext = context;
		mWebView = webView;
		mInteraction = interaction;
	}

	@JavascriptInterface
	public void onBack() {
		Log.d("onBack");
		onMainThread(true);
	}

	@JavascriptInterface
	public void webClose() {
		Log.d("webClose");
		onMainThread(false);
	}

	private void onMainThread(final boolean back) {
		if (mInteraction != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (back) {
						mInteraction.onBack();
					} else {
						mInteraction.webClose();
					}
				}
			});
		}
	}

	/**
	 * The bound account with its userinfo; the session keeps its timestamp and region.
	 */
	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountId, String guestId,
			String mobileInfo, String token, String loginType, String sign,
			String memo, String accountView, String userInfo) {
		DHPlatformLoginResult session = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		session.userinfo = userInfo;
		return bindAccountResult(account, accountId, guestId, mobileInfo, token, loginType, sign,
				memo, accountView, session.timestamp, session.region);
	}

	/**
	 * The bound account replaces the SDK's session, which is saved as the last login result.
	 */
	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountId, String guestId,
			String mobileInfo, String token, String loginType, String sign,
			String memo, String accountView, String timestamp, String region) {
		Log.d("bindAccountResult " + accountId);
		DHPlatformLoginResult session = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		session.account = account;
		session.accountid = accountId;
		session.guestid = guestId;
		session.mobileinfo = mobileInfo;
		session.token = token;
		session.logintype = loginType;
		session.sign = sign;
		session.memo = memo;
		session.accountview = accountView;
		session.timestamp = timestamp;
		session.region = region;
		return PlatformHelper.saveLoginResult(mContext, DHJsonUtils.toJson(session));
	}
}
