package com.dh.platform.web;

/**
 * What a web page's CDLAndroid bridge asks of the dialog or activity that shows it.
 */
public interface WebInteraction {
	void onBack();

	void webClose();
}
