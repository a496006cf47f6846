package com.dh.platform.channel.tools.ui.js;

/**
 * The CDLAndroid bridge of the tools web pages (DHToolJSBase).
 */
public interface DHToolJSInterface {
	String toString();

	String getJSCallback(String funcName, String result);

	String getJSDefaultCallback(String result);

	String findSigninInfo();
}
