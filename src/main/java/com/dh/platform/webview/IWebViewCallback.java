package com.dh.platform.webview;

import com.dh.platform.web.WebInteraction;

/**
 * A web page host that hears the page's CDLAndroid onBack/webClose.
 */
public interface IWebViewCallback extends WebInteraction {
}
