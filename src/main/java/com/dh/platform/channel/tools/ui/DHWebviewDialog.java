/*
 * Shows a web page in an activity styled as a dialog, using either the platform WebView or the
 * com.tencent.smtt WebView, with an optional bottom bar of navigation buttons and a JavaScript
 * bridge named CDLAndroid. Callers go through show(), which copies the settings from a
 * ShowWebViewBean into static fields and starts the activity. onCreate and initview then read
 * those statics to pick the layout, set up the bar, configure one of the two views and load the
 * URL. While the page navigates, the WebViewClient watches for an account-destroy result and
 * reports it to the static MessageListener through backOk or backFail, which also close the
 * activity.
 */
package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.channel.tools.ParseURLUtils;
import com.dh.platform.channel.tools.ShowWebViewBean;
import com.dh.platform.channel.tools.ui.js.DHDomesticJs;
import com.dh.platform.webview.IWebViewCallback;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import java.util.Map;

public class DHWebviewDialog extends Activity implements View.OnClickListener, IWebViewCallback {

    /**
     * Only one of mWebView and x5WebView is set, chosen by useX5webview; every method that touches
     * a view branches on the same flag, so the other field stays null.
     */
    private WebView mWebView;
    private com.tencent.smtt.sdk.WebView x5WebView;
    private Activity mActivity;
    private ImageButton mGoBackBtn;
    private ImageButton mRefreshBtn;
    private ImageButton mGoFowardBtn;
    private ImageButton mBackToGameBtn;

    /**
     * Static launch settings written by show() and read in onCreate; the initial values apply only
     * until the first show(), after which the last call's values carry over to any later start.
     */
    private static boolean useX5webview = false;
    private static boolean needBottomBar = true;
    private static boolean isLandScape = true;
    private static boolean showRefreshBtn = true;
    private static boolean showBackFowardBtn = true;
    private static String url = "";
    /**
     * Static so that the listener handed to show() reaches the activity instance that
     * startActivity creates.
     */
    private static MessageListener messageListener;
    private View mBottomBar;
    /**
     * Appended to the app's files directory to form the database and app cache path of the X5
     * view.
     */
    private static final String APP_CACHE_DIRNAME = "/webappcache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The sensor variants let the screen turn between both landscape or both portrait
        // orientations.
        setRequestedOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Touches outside the dialog-styled window don't close it; only the back button or the
        // page's result can.
        setFinishOnTouchOutside(false);

        // The two layouts differ in which web view they hold, so the layout chosen here and the
        // view set up in initview must both follow useX5webview.
        if (useX5webview) {
            setContentView(DHResourceUtils.getLayout("dh_dialog_x5webview", this));
        } else {
            setContentView(DHResourceUtils.getLayout("dh_dialog_webview", this));
        }
        mActivity = this;
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Centers the window on every start.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initview() {
        try {
            // Views are found by resource name through DHResourceUtils, so the chosen layout must
            // define all these ids.
            mRefreshBtn = findViewById(DHResourceUtils.getId("dh_btn_reload", mActivity));
            mGoBackBtn = findViewById(DHResourceUtils.getId("dh_btn_goback", mActivity));
            mGoFowardBtn = findViewById(DHResourceUtils.getId("dh_btn_goforward", mActivity));
            mBackToGameBtn = findViewById(DHResourceUtils.getId("dh_btn_back", mActivity));
            mBottomBar = findViewById(DHResourceUtils.getId("dh_webview_bottom_bar", mActivity));

            mRefreshBtn.setOnClickListener(this);
            mGoBackBtn.setOnClickListener(this);
            mGoFowardBtn.setOnClickListener(this);
            mBackToGameBtn.setOnClickListener(this);

            Log.d("needBottomBar:" + needBottomBar);
            Log.d("showRefreshBtn:" + showRefreshBtn);
            Log.d("showBackFowardBtn:" + showBackFowardBtn);
            // Hiding the bar hides every button in it, so the per-button flags only matter when
            // the bar is shown.
            if (!needBottomBar) {
                mBottomBar.setVisibility(View.GONE);
            } else {
                mBottomBar.setVisibility(View.VISIBLE);
                if (!showRefreshBtn) {
                    mRefreshBtn.setVisibility(View.GONE);
                } else {
                    mRefreshBtn.setVisibility(View.VISIBLE);
                }
                if (!showBackFowardBtn) {
                    mGoBackBtn.setVisibility(View.GONE);
                    mGoFowardBtn.setVisibility(View.GONE);
                } else {
                    mGoBackBtn.setVisibility(View.VISIBLE);
                    mGoFowardBtn.setVisibility(View.VISIBLE);
                }
            }

            setMessageListener(messageListener);

            // Each branch configures its view and starts loading the URL first, then registers a
            // DHDomesticJs under the name CDLAndroid through addJS, which picks the same view by
            // the same flag.
            if (useX5webview) {
                android.util.Log.e("DHWebviewDialog", "user x5");
                initx5view();
                initUrlWithJs(new DHDomesticJs(mActivity, mWebView, this), "CDLAndroid");
            } else {
                android.util.Log.e("DHWebviewDialog", "user system webview");
                initwebview();
                initUrlWithJs(new DHDomesticJs(mActivity, mWebView, this), "CDLAndroid");
            }
        }catch (Exception e){
            // Any exception, such as a missing view id, is only logged, so the activity stays open
            // in whatever state setup had reached.
            android.util.Log.e("DHWebviewDialog", "DHWebviewDialog initview() exception:" + e.toString());
        }
    }

    /**
     * Configures the platform WebView with JavaScript, DOM storage and script-opened windows on,
     * no cache, no zoom and file access off. The three built-in interface names are removed before
     * the first load.
     */
    private void initwebview() {
        mWebView = findViewById(DHResourceUtils.getId("dh_fragment_webview", mActivity));
        WebSettings setting = mWebView.getSettings();
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        setting.setSaveFormData(true);
        setting.setJavaScriptEnabled(true);// 设置支持JS
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
        setting.setSavePassword(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);// 自适应屏幕
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 打开窗口
        setting.setDomStorageEnabled(true); // 开启DOM

        // Set file access
        setting.setAllowFileAccess(false);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        // Remove Java interfaces
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("URL: " + url);
                Map<String, String> param = ParseURLUtils.URLRequest(url);
                String mod = param.get("mod");
                String ret = param.get("ret");
                if (!TextUtils.isEmpty(mod) && mod.equals("destroyAccountResult")) {
                    if (TextUtils.isEmpty(ret)) {
                        Log.d("ret is empty");
                    } else {
                        if (ret.equals("0")) {
                            backOk(MessageCode.DESTROY, "ok");
                        } else {
                            backFail(MessageCode.DESTROY, "back fail");
                        }
                    }
                }
                // The hit-test check only logs; it does not change which URL is loaded.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();

                if (TextUtils.isEmpty(hitTestResult.getExtra()) || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e("重定向: " + hitTestResult.getType() + " && EXTRA（）"
                            + hitTestResult.getExtra() + "------");
                    Log.e("GetURL: " + view.getUrl() + "\ngetOriginalUrl()"
                            + view.getOriginalUrl());
                }
                // http and https URLs are loaded into the same view explicitly, and the method
                // returns false for every URL, other schemes included.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                return false;
            }

            // Any certificate error cancels the load, so the page does not show.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("onReceiveSSLError: " + error);
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        // url is the static set by show(), and the settings above apply to this first load.
        mWebView.loadUrl(url);
    }

    /**
     * Configures the X5 view. Several settings are written twice and the later call is the one
     * that stays: file access ends up off, password saving ends up off and the cache mode ends up
     * LOAD_CACHE_ELSE_NETWORK.
     */
    private void initx5view() {

        x5WebView = findViewById(DHResourceUtils.getId("dh_fragment_x5webview", mActivity));
        com.tencent.smtt.sdk.WebSettings setting = x5WebView.getSettings();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setAllowFileAccess(true);
        setting.setDefaultZoom(com.tencent.smtt.sdk.WebSettings.ZoomDensity.MEDIUM);
        setting.setSaveFormData(true);
        setting.setJavaScriptEnabled(true);// 设置支持JS
        setting.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
        setting.setSavePassword(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);// 自适应屏幕
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 打开窗口
        setting.setSupportMultipleWindows(true);
        int version = Build.VERSION.SDK_INT;

        // Database and app cache share the files directory plus /webappcache, and the app cache is
        // capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        String cacheDirPath = mActivity.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        x5WebView.getSettings().setDatabasePath(cacheDirPath);
        x5WebView.getSettings().setAppCachePath(cacheDirPath);
        x5WebView.getSettings().setDatabaseEnabled(true);
        //设置缓存大小
        x5WebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        x5WebView.getSettings().setAllowFileAccess(true);
        x5WebView.getSettings().setAppCacheEnabled(true);
        x5WebView.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        x5WebView.getSettings().setAppCacheEnabled(true);
        x5WebView.getSettings().setSavePassword(false);
        // Set file access
        setting.setAllowFileAccess(false);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        // Remove Java interfaces
        x5WebView.removeJavascriptInterface("searchBoxJavaBridge_");
        x5WebView.removeJavascriptInterface("accessibility");
        x5WebView.removeJavascriptInterface("accessibilityTraversal");

        setting.setDomStorageEnabled(true);

        x5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            // Same mod/ret handling, certificate-error cancel and http(s) reload as the platform
            // WebView client above.
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                Log.d("URL: " + url);
                Map<String, String> param = ParseURLUtils.URLRequest(url);
                String mod = param.get("mod");
                String ret = param.get("ret");
                if (!TextUtils.isEmpty(mod) && mod.equals("destroyAccountResult")) {
                    if (TextUtils.isEmpty(ret)) {
                        Log.d("ret is empty");
                    } else {
                        if (ret.equals("0")) {
                            backOk(MessageCode.DESTROY, "ok");
                        } else {
                            backFail(MessageCode.DESTROY, "back fail");
                        }
                    }
                }
                com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (TextUtils.isEmpty(hitTestResult.getExtra()) || hitTestResult.getType() == com.tencent.smtt.sdk.WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e("重定向: " + hitTestResult.getType() + " && EXTRA（）"
                            + hitTestResult.getExtra() + "------");
                    Log.e("GetURL: " + view.getUrl() + "\ngetOriginalUrl()"
                            + view.getOriginalUrl());
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                return false;
            }

            public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, SslErrorHandler handler, SslError error) {
                Log.d("onReceiveSSLError: " + error);
                handler.cancel();
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        x5WebView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        x5WebView.loadUrl(url);
    }

    /**
     * Registers the bridge through addJS; both methods are protected, so a subclass can override
     * either step.
     */
    protected void initUrlWithJs(Object object, String name) {
        addJS(object, name);
    }

    /**
     * Adds the object to whichever view useX5webview selected; it has to run after that view's
     * init, since until then the field is null.
     */
    protected void addJS(Object object, String name) {
        if (useX5webview) {
            x5WebView.addJavascriptInterface(object, name);
        } else {
            mWebView.addJavascriptInterface(object, name);
        }
    }


    /**
     * showDialog
     */
    public static void show(final Context context, ShowWebViewBean bean) {
        // Copies every bean setting, the listener included, into the statics before starting the
        // activity, so its onCreate sees them.
        useX5webview = bean.isUseX5webview();
        needBottomBar = bean.isNeedBottomBar();
        isLandScape = bean.isLandScape();
        url = bean.getUrl();
        showRefreshBtn = bean.isShowRefreshBtn();
        showBackFowardBtn = bean.isShowBackFowardBtn();
        messageListener = bean.getListener();

        Intent intent = new Intent(context, DHWebviewDialog.class);
        context.startActivity(intent);
    }

    @Deprecated
    public static void show(final Context context, String url, boolean useX5webview, boolean needBottomBar, boolean isLandScape) {
        // Builds a bean from the plain arguments and delegates; the refresh and back/forward flags
        // take whatever the builder defaults to.
        ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(url, needBottomBar, isLandScape)
                .useX5Webview(useX5webview)
                .build();
        show(context, bean);
    }

    @Deprecated
    public static void show(final Context context, String url, boolean useX5webview, boolean needBottomBar) {
        // Orientation comes from the framework config's isLandScape entry, true when the entry is
        // absent.
        boolean isLandScape = DHFramework.getInstance().getConf(context).DATA.getBoolean("isLandScape", true);
        ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(url, needBottomBar, isLandScape)
                .useX5Webview(useX5webview)
                .build();
        show(context, bean);
    }

    /**
     * The same full-screen immersive setup as BaseWebview's setSystemUiVisibility, applied to this
     * activity's own window, with the same Android P and KitKat checks.
     */
    protected void setSystemUiVisibility() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void webClose() {
        // Closes the page; the bottom bar's back button calls this.
        finish();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id; the
        // reload, back and forward buttons act on whichever view useX5webview selected.
        if (id == DHResourceUtils.getId("dh_btn_reload", mActivity)) {
            if (useX5webview) {
                x5WebView.reload();
            } else {
                mWebView.reload();
            }
        } else if (id == DHResourceUtils.getId("dh_btn_goback", mActivity)) {
            if (useX5webview) {
                x5WebView.goBack();
            } else {
                mWebView.goBack();
            }
        } else if (id == DHResourceUtils.getId("dh_btn_goforward", mActivity)) {
            if (useX5webview) {
                x5WebView.goForward();
            } else {
                mWebView.goForward();
            }
        } else if (id == DHResourceUtils.getId("dh_btn_back", mActivity)) {
            webClose();
        }

    }

    /**
     * Notifies the listener, if any, and finishes the activity in either case, so the page closes
     * after any result it reports.
     */
    public void backFail(int messageCode, String msg) {
        if (messageListener != null) {
            messageListener.onFail(messageCode, msg);
        }
        finish();
    }

    public void backOk(int messageCode, String msg) {
        if (messageListener != null) {
            messageListener.onSuccess(messageCode, msg);
        }
        finish();
    }

    public void setMessageListener(MessageListener listener) {
        // Writes the static field, so the listener is replaced for this instance and for any later
        // one.
        DHWebviewDialog.messageListener = listener;
    }

    /**
     * Of these codes only DESTROY is used here, for the account-destroy result.
     */
    public interface MessageCode {
        int OK = 1;
        int FAIL = 0;
        int DESTROY = 101;
    }
}
