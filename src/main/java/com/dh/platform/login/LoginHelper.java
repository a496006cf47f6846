package com.dh.platform.login;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.utils.APIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in again with a saved session (which the caller has restored as the SDK's session), once
 * the account server confirms its token.
 */
public class LoginHelper {

	/**
	 * Reports (1, 0, session JSON) when the server answers result 1; otherwise (1, 1, {"result":
	 * server text}), e.g. {"result":"{\"result\":-3}"} for a channel token that is no longer valid.
	 */
	public static void checkLogin(Activity activity, final String loginResult, final IDHSDKCallback callback) {
		final DHPlatformLoginResult saved = DHJsonUtils.fromJson(loginResult, DHPlatformLoginResult.class);
		DHHttpCallBack<String> httpCallBack = new DHHttpCallBack<String>(activity, "dh_handling") {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject result = DHJsonUtils.fromJson(t);
				if (result != null && result.optInt("result") == 1) {
					callback.onDHSDKResult(1, 0, loginResult);
				} else {
					fail(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				fail(strMsg);
			}

			private void fail(String msg) {
				try {
					callback.onDHSDKResult(1, 1, new JSONObject().put("result", msg).toString());
				} catch (JSONException e) {
					callback.onDHSDKResult(1, 1, msg);
				}
			}
		};
		APIHelper.getInstance().validToken(activity, saved.accountid, saved.account, saved.token, httpCallBack);
		httpCallBack.onStart();
	}
}
