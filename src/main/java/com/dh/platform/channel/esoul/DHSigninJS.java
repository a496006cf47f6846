package com.dh.platform.channel.esoul;

import android.content.Context;
import android.webkit.WebView;

import com.dh.platform.BaseJsBridge;
import com.dh.platform.callback.PayResultCallback;

/**
 * The "CDLAndroid" bridge of the web pay page that DHPayWebDialog shows: back, close and the
 * account bind result of BaseJsBridge, driving the dialog.
 */
public class DHSigninJS extends BaseJsBridge {

    public DHSigninJS(Context context, WebView webView, PayResultCallback callback) {
        super(context, webView, callback);
    }
}
