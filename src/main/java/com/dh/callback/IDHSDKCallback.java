package com.dh.callback;

/**
 * Receives every SDK result: requestCode names the job (DHSDKConst), resultCode is 0 ok, 1 fail.
 */
public interface IDHSDKCallback {
	void onDHSDKResult(int requestCode, int resultCode, String data);
}
