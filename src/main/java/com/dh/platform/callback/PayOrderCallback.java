package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

/**
 * The pay server's answer to an order verification.
 */
public interface PayOrderCallback {
	void onResult(DHPlatformOrderResult result);

	void onFailed(int errorNo, String strMsg);
}
