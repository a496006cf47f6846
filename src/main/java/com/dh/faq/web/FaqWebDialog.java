/*
 * Full-screen dialog that shows a web page in a WebView and lets the page pick an image from the
 * gallery. The constructor builds the views, configures and loads the WebView, and registers a
 * lifecycle listener with DHActivityManager so the host activity's onActivityResult reaches this
 * dialog; dismiss unregisters it. When the page asks for a file, the chrome client stores its
 * callback in uploadMessage or uploadMessageArray and starts the picker with photoRequestCode. The
 * listener then answers that callback and clears it. The bridge's onBack and webClose either
 * navigate back in the page or dismiss the dialog.
 */
package com.dh.faq.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.framework.manager.DHActivityManager;
import com.dh.logsdk.log.Log;
import com.dh.platform.web.WebInteraction;

public class FaqWebDialog extends Dialog {

    private String host;
    private WebView webView;
    private TextView titleView;
    private TextView backView;
    private String url;
    private RelativeLayout titleBar;
    private LinearLayout rootLayout;
    private Activity activity;

    public FaqWebDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.url = url;
        initViews(activity);
        // lifeCycle is already set at this point: field initialisers run before the constructor
        // body even though the field is declared further down.
        DHActivityManager.register(activity, lifeCycle);
    }

    /**
     * Only onActivityResult does any work; the other lifecycle callbacks are left empty.
     */
    private DHActivityManager.ActivityLifeCycle lifeCycle = new DHActivityManager.ActivityLifeCycle() {

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onCreate(Activity activity) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            Log.d("DHFaqWebDialog onActivityResult");
            // Results for any other request code belong to other callers and are ignored.
            if(requestCode== photoRequestCode) {

                // Before Lollipop the page goes through the openFileChooser path, which takes a
                // single Uri. That Uri stays null when the user cancels or no data comes back.
                if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
                    Uri localUri = null;
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        localUri = intent.getData();
                    }
                    uploadMessage.onReceiveValue(localUri);
                    // Cleared so that each callback is answered once and the next chooser request
                    // starts fresh.
                    uploadMessage = null;
                }else {
                    if (uploadMessageArray != null) {
                        // parseResult yields null on cancel, which still tells the page that the
                        // chooser closed.
                        uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams
                                .parseResult(resultCode, intent));
                        uploadMessageArray = null;
                    }
                }
            }
        }

        @Override
        public void onBackPressed(Activity activity) {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

    };


    /**
     * Request code that ties the picker launched by choosePhoto to the result seen in
     * onActivityResult.
     */
    public int photoRequestCode=88;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    public void choosePhoto(){
        Log.d("DHFaqWebDialog choosePhoto");
        Intent intent =
                new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Launched on the host activity rather than the dialog, so the result comes back through
        // that activity and the registered lifeCycle.
        activity.startActivityForResult(intent, photoRequestCode);
    }

    private void initViews(Activity activity) {
        // density converts dp values to pixels, e.g. the 10dp back margin becomes 20px at density
        // 2.0.
        float density = activity.getResources().getDisplayMetrics().density;
        this.titleBar = new RelativeLayout(activity);
        this.rootLayout = new LinearLayout(activity);
        this.webView = new WebView(activity);
        this.titleView = new TextView(activity);
        this.backView = new TextView(activity);
        this.titleView.setTextSize(24.0F);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setGravity(Gravity.CENTER);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = (int) (10.0F * density);
        this.titleBar.addView(this.backView, params);
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.titleView.setLayoutParams(params);
        this.titleBar.addView(this.titleView);

        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50.0F * density));

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, webViewParams);

        LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(rootLayout, rootViewParams);
        setupWebView(activity, webView);
        // Loading starts in the constructor only after setupWebView has attached the clients and
        // the bridge, so the first page can already use them.
        webView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setupWebView(final Activity activity, final WebView webView) {
        webView.requestFocus();
        webView.setInitialScale(100);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(0x01);
        // Remote debugging of page content follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        // With caching off, every load fetches current content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        // DOM storage is enabled so the page can use localStorage.
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("onConsoleMessage, msg:" + consoleMessage.message()
                        + ", lineNumber: " + consoleMessage.lineNumber()
                        + ", sourceId: " + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.v("progress: " + newProgress);
            }

            // File chooser callbacks of older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.d("DHFaqWebDialog openFileChooser(ValueCallback<Uri> uploadMsg)");
                openFileChooser(uploadMsg,"");
            }

            // All the older overloads end here. acceptType is ignored and only the gallery image
            // picker opens.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.d("DHFaqWebDialog openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)");
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.d("DHFaqWebDialog openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
                openFileChooser(uploadMsg, acceptType);
            }

            // Returning true tells WebView that the app owns the request and will answer
            // filePathCallback later, from onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d("DHFaqWebDialog onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,"
                        +"FileChooserParams fileChooserParams)");
                uploadMessageArray = filePathCallback ;
                choosePhoto();
                return true;
            }
        });


        // Registered under CDLAndroid, the same name as JsBridge.JS_NAME. The bridge gets no
        // WebView, so only its interaction callbacks act on this dialog.
        webView.addJavascriptInterface(new JsBridge(activity, new WebInteraction() {
            @Override
            public void onBack() {
                // Back first walks the page history and closes the dialog only when there is no
                // history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    FaqWebDialog.this.dismiss();
                }
            }

            @Override
            public void webClose() {
                FaqWebDialog.this.dismiss();
            }
        }), "CDLAndroid");
    }

    @Override
    public void dismiss() {
        // Unregistering first stops later activity results from reaching the callbacks of a
        // dismissed dialog.
        DHActivityManager.unRegister(activity, lifeCycle);
        super.dismiss();
    }

}
