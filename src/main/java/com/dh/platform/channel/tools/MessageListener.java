package com.dh.platform.channel.tools;

/**
 * Result of a tools web page (DHWebviewDialog, WebDialog, BaseWebview): a message code and text.
 */
public interface MessageListener {
	void onSuccess(int code, String msg);

	void onFail(int code, String msg);
}
