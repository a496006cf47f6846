/*
 * Shows a payment web page in a full-screen dialog fragment and reports the outcome through
 * mCallback. newInstance stores the start URL in the arguments, onCreate reads it into mInitUrl,
 * and onCreateView sets up the WebView through initWebView before loading that URL.
 * shouldOverrideUrlLoading steers navigation: non-web schemes go to other apps, a URL with the pay
 * callback path closes the dialog and reports it, and other pages load with the CDLAndroid script
 * bridge kept only on the start URL's host. The back key, the close button, onBack and webClose
 * share canWebGoBack and tryClearHistory to step back through pages or close.
 */
package com.dh.platform.channel.dh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.PayResultCallback;
import com.dh.platform.channel.esoul.DHSigninJS;
import com.dh.platform.constants.PlatformConstants;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.net.URISyntaxException;

public class DHPayWebDialog extends DHPlatformBaseDialog implements PayResultCallback {

    private WebView mWebView;
    private ProgressBar mPb;

    private boolean isReload = false;
    private String reloadUrl = "";
    /**
     * Start URL from the arguments; it is loaded first, and its host decides which later pages get
     * the CDLAndroid bridge. It stays empty when the dialog has no arguments.
     */
    private String mInitUrl = "";

    /**
     * The URL goes into the arguments Bundle under the key url rather than into a constructor, so
     * it survives fragment re-creation; onCreate reads the same key back.
     */
    public static DHPayWebDialog newInstance(String url) {
        DHPayWebDialog dhPayWebDialog = new DHPayWebDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dhPayWebDialog.setArguments(bundle);
        return dhPayWebDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog, for the no-title
        // full-screen theme to take effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mInitUrl = bundle.getString("url");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //点击back时，网页能后退则后退，否则关闭dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean keyUp = false;

                // Only the key-up of back is handled, and the key-down returns false and passes
                // through. Returning true on key-up consumes it, so the dialog's own back handling
                // does not also cancel it after a page has stepped back.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            // canWebGoBack moves the page back when it can; the dialog is
                            // cancelled only when no history is left.
                            if(!canWebGoBack()) {
                                cancelDialog();
                            }
                            keyUp = true;
                        }
                        break;

                        default:
                            break;
                    }
                }

                return keyUp;
            }
        });

        return dialog;
    }

    /**
     * Drops the WebView's back history; before onCreateView has found the view it only logs.
     */
    public void tryClearHistory() {
        if(mWebView != null) {
            mWebView.clearHistory();
        } else {
            Log.d("tryClearHistory", "webView is null");
        }
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and its views are looked up by resource name through the helpers rather than
        // by generated ids.
        View root = super.onCreateView(inflater, container, false, "dh_pay_web_dialog");
        root.setBackgroundResource(android.R.color.transparent);


        mPb = (ProgressBar) DHUIHelper.findViewById(root, "dh_web_pb", mCtx);
        mWebView = (WebView) DHUIHelper.findViewById(root, "dh_web", mCtx);
        ImageView closeView = (ImageView) DHUIHelper.findViewById(root, "dh_web_close", mCtx);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button dismisses first, then reports RESULT_CLOSE with
                    // RESULT_CANCEL and a fixed message to the callback if one is set.
                    dismiss();

                    if(mCallback != null) {
                        mCallback.onDHSDKResult(PlatformConstants.RESULT_CLOSE, PlatformConstants.RESULT_CANCEL, "user close web");
                    }
                }
            });
        }

        // The clients and the bridge are installed before the first loadUrl, so they already cover
        // the start page.
        initWebView(mWebView);

        if(getDialog() != null && getDialog().getWindow() != null) {
            // Adjust-resize shrinks the window when the soft keyboard opens, which keeps the pay
            // page's form fields visible; onResume sets it again.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        mWebView.loadUrl(mInitUrl);
        Log.d("loadUrl:" + mInitUrl);

        return root;
    }

    private void reloadUrl(WebView webview, String url) {
        isReload = true;
        Log.d("reloadUrl:" + url);
        webview.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        webView.requestFocus();
        webView.setInitialScale(100);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // With no cache, each visit fetches the pay pages from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        // All three file-access switches are off, so pages cannot read local files through the
        // WebView.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Some older system WebView versions register these three script interfaces; removing them
        // keeps page script from reaching them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String result = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
                Log.d("onReceiveError: " + result);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("onReceiveSSLError: " + error);
                // Any certificate error cancels the load instead of going on, so the page stays
                // unloaded and only the log line remains.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true tells the WebView not to load the URL itself; every branch that deals with
                // the URL here returns it.
                boolean result = true;
                Log.d("shouldOverrideUrlLoading: " + url);
                String scheme = Uri.parse(url).getScheme();
                // 非http(s)链接交给系统中能处理的应用打开
                if (scheme != null && !scheme.contains("http")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Adding the browsable category and clearing the component and
                            // selector keep the intent from naming a specific component, so the
                            // system resolves it as it would a link tap.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.stopLoading();

                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // The activity starts only when one resolves, so a missing app raises
                            // no exception, and the URL is consumed either way. A
                            // URISyntaxException falls through to the web handling below.
                            if (info != null) {
                                context.startActivity(intent);
                            }
                            return result;
                        }
                    } catch (URISyntaxException e) {
                    }
                }
                // When offline, a toast is shown and false is returned, which leaves the load to
                // the WebView itself.
                if (!DHDeviceUtils.isNetConnected(mCtx)) {
                    result = false;
                    String notNetMsg = DHResourceUtils.getString("dh_err_no_connection", mCtx);
                    DHUIHelper.ShowToast(mCtx, notNetMsg);
                } else if (!DHTextUtils.isEmpty(url)) {
                    // The pay callback path ends the flow: the dialog is dismissed and the
                    // callback gets 100, 100 and the full URL, which is never loaded here. An
                    // empty URL is consumed without loading anything.
                    if (url.contains("/app_pay/GamePayCallback.aspx")) {
                        dismiss();

                        if(mCallback != null) {
                            mCallback.onDHSDKResult(100, 100, url);
                        }
                    } else {
                        // The bridge is for the pages of the pay page's own host alone
                        String host = Uri.parse(url).getHost();
                        // Example: with a start URL on host A, a link to another page on A
                        // attaches a fresh bridge, while a link to host B removes it before B
                        // loads.
                        if (host != null && host.equals(Uri.parse(mInitUrl).getHost())) {
                            view.addJavascriptInterface(new DHSigninJS(mCtx, view, DHPayWebDialog.this), "CDLAndroid");
                        } else {
                            view.removeJavascriptInterface("CDLAndroid");
                        }
                        // The URL is loaded here by hand and true is returned, so the bridge
                        // change is in place before the page starts.
                        view.loadUrl(url);
                    }
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("onPageStarted --->>> " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished --->>> " + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.v("progress: " + newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                DHUIHelper.ShowToast(mCtx, message);
                // The message shows as a toast, and returning false leaves the alert to the
                // WebView's default handling as well.
                return false;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: " + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The bridge is attached once here so the start page has it; shouldOverrideUrlLoading then
        // adds or removes it again for each host.
        webView.addJavascriptInterface(new DHSigninJS(mCtx, webView, this), "CDLAndroid");
    }

    private void shouldShowErrorPage(final boolean showError) {
        mWebView.setVisibility(showError ? View.GONE : View.VISIBLE);
        Log.d("shouldShowErrorPage:" + showError);

    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Beyond its result it acts: true means goBack has already been called, and false means the
     * history was just cleared and the caller should close.
     */
    private boolean canWebGoBack() {
        boolean result;
        if(mWebView.canGoBack()) {
            result = true;
            Log.d("canGoBack:true");
            mWebView.goBack();
        } else {
            result = false;
            Log.d("canGoBack:tryClearHistory");
            tryClearHistory();
        }

        return result;
    }

    @Override
    public void onBack() {
        if(!canWebGoBack()) {
            cancelDialog();
        }
    }

    @Override
    public void webClose() {
        // The history is cleared before cancelDialog, so no earlier page is left to go back to.
        tryClearHistory();
        cancelDialog();
    }
}
