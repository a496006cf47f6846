package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * The result of a login that the account server checked.
 */
public interface LoginResultCallback {
	void onResult(DHPlatformLoginResult result);

	void onFailed(int errorNo, String msg);
}
