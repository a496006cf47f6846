package com.dh.platform.callback;

import com.dh.platform.entities.DHTransData;

/**
 * The pay server's answer to an order request.
 */
public interface TransDataCallback {
	void onResult(DHTransData data);

	void onFailed(int code, String msg);
}
