/*
 * Same bridge as DHDomesticJs, but it drives the com.tencent.smtt.sdk WebView instead of
 * android.webkit's. It loads URLs into that view and passes the page's back and close requests to
 * the WebInteraction on the UI thread, while the inherited shared queries read the mContext set
 * here.
 */
package com.dh.platform.channel.tools.ui.js;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.web.WebInteraction;
import com.tencent.smtt.sdk.WebView;

public class DHX5JS extends DHToolJSBase {

    protected WebView mWebView;
    protected WebInteraction mWebInteraction;

    public DHX5JS(Context context, WebView webView, WebInteraction webInteraction) {
        Log.d("DHX5JS");
        mContext = context;
        mWebView = webView;
        mWebInteraction = webInteraction;
    }

    public void webViewLoad(final String url) {
        try {
            // Returns early when showNetFailed is true or no view is held; load exceptions are
            // logged, not rethrown.
            if (DHUIHelper.showNetFailed(mContext)) {
                return;
            }

            if (mWebView != null) {
                mWebView.loadUrl(url);

            }
        } catch (Exception e) {
            new DHException(e).log();
        }

    }


    @JavascriptInterface
    public void onBack() {
        Log.d("onBack");
        // Posted to the Activity's UI thread because script calls arrive off the main thread. It
        // is skipped unless the context is an Activity and an interaction exists.
        if (null != mWebInteraction && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.onBack();
                }
            });
        }
    }

    @JavascriptInterface
    public void webClose() {

        Log.d("webClose");

        // Same guard and UI-thread posting as onBack.
        if (null != mWebInteraction && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.webClose();
                }
            });
        }
    }


}
