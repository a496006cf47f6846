/*
 * Full-screen dialog that loads a pay URL in a WebView and reports the outcome through the
 * inherited callback. newInstance puts the URL in the arguments, onCreate reads it back, and
 * onCreateView configures the WebView and loads the URL. Navigation passes through
 * shouldOverrideUrlLoading, which hands non-http schemes to other apps, ends the dialog with
 * resultCode 100 on the GamePayCallback page, and exposes WebPayBridge only to pages on the pay
 * URL's host. The back key and the bridge's onBack step back through web history before closing,
 * while the close button reports resultCode 1.
 */
package com.dh.api.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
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
import com.dh.platform.web.WebInteraction;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.net.URISyntaxException;

public class WebPayDialog extends DHPlatformBaseDialog implements WebInteraction {

	private ProgressBar progressBar;
	private WebView webView;
	private String url = "";
	private boolean reloading = false;
	private String statusText = "";
	
	@SuppressLint("NewApi")
	public static WebPayDialog newInstance(String url) {
		WebPayDialog dialog = new WebPayDialog();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		dialog.setArguments(bundle);
		return dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies a no-title fullscreen theme. This happens in onCreate because setStyle has to
		// run before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString("url");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Only the release of the back key is handled, and it is consumed so the dialog's own
		// back-cancel never runs. The press steps back in web history, or cancels the dialog when
		// there is no history.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_UP) &&
						(keyCode == KeyEvent.KEYCODE_BACK)) {
					if (!handleBack()) {
						cancelDialog();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		
		return dialog;
	}
	
	public void clearHistory() {
		if (webView != null) {
			webView.clearHistory();
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}

	@SuppressLint("NewApi")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, false, "dh_pay_web_dialog");

		view.setBackgroundResource(android.R.color.transparent);
		progressBar = (ProgressBar) DHUIHelper.findViewById(view,
				"dh_web_pb", mCtx);
		webView = (WebView) DHUIHelper.findViewById(view,
				"dh_web", mCtx);
		
		ImageView closeView = (ImageView) DHUIHelper.findViewById(view,
				"dh_web_close", mCtx);
		if (closeView != null) {
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, then reports request 2 with result 1, which PayListDialog
					// treats as a failure.
					dismiss();
					if(mCallback != null){
						mCallback.onDHSDKResult(2, 1, "user close web");
					}
				}
			});
		}
		setupWebView(webView);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// Resize mode lets the page shrink when the keyboard opens; onResume applies it again.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Loads only after setupWebView, so the clients and the bridge are in place for the first
		// page. Only the part of the URL before the query is logged.
		webView.loadUrl(url);
		Log.d("loadUrl:" + withoutQuery(url));
		return view;
	}
	
	// Drops the query so tokens carried in payment URLs stay out of the log
	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		if (index < 0) {
			index = url.indexOf('&');
		}
		return index < 0 ? url : url.substring(0, index);
	}
	
	private void reloadUrl(WebView webview, String pageUrl) {
		// Sets the reloading flag before issuing the load.
		reloading = true;
		Log.d("reloadUrl:" + withoutQuery(pageUrl));
		webview.loadUrl(pageUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {

		webView.requestFocus();
		// 设置初始加载界面大小
		webView.setInitialScale(100);
		// 设置滚动条样式
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// 自适应屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Disables the cache, so every visit fetches the pay pages again; file access is switched
		// off a few lines below.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		// Removes any interfaces the platform WebView may register under these names.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String result = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + withoutQuery(failingUrl);
				Log.d("onReceiveError: " + result);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// A certificate error cancels the load rather than letting it proceed.
				handler.cancel();
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading: " + withoutQuery(url));
				String scheme = Uri.parse(url).getScheme();
				// Any scheme without "http" in it, such as intent, is parsed as an intent URI: the
				// component and selector are cleared and BROWSABLE is added. The intent starts
				// only if some activity resolves it, and returning true keeps the WebView from
				// loading it either way.
				if(scheme != null && !scheme.contains("http")) {
					try {
						Context context = view.getContext();
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

						if(intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							view.stopLoading();

							PackageManager packageManager = context.getPackageManager();
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if(info != null) {
								context.startActivity(intent);
							}
							return true;
						}
					} catch (URISyntaxException ex) {
						// not an intent URI, handled as a normal page below
					}
				}

				// When offline, a toast is shown and returning false lets the WebView attempt the
				// load itself.
				if (!DHDeviceUtils.isNetConnected(mCtx)) {
					DHUIHelper.ShowToast(mCtx,
							DHResourceUtils.getString("dh_err_no_connection", mCtx));
					return false;
				}
				
				if(!DHTextUtils.isEmpty(url)){
					// Reaching the callback page ends the flow: the dialog closes and the full URL
					// is sent with request and result code 100, so the caller can inspect it.
					if(url.contains("/app_pay/GamePayCallback.aspx")){
						dismiss();
						if(mCallback != null){
							mCallback.onDHSDKResult(100, 100, url);
						}
						return true;
					}
					// The bridge is for the pages of the pay page's own host alone
					String host = Uri.parse(url).getHost();
					// The interface is added or removed before loadUrl because WebView applies
					// interface changes at the next page load. Pages on any other host, or with no
					// host, lose CDLAndroid.
					if (host != null && host.equals(Uri.parse(WebPayDialog.this.url).getHost())) {
						view.addJavascriptInterface(new WebPayBridge(mCtx, view, WebPayDialog.this), "CDLAndroid");
					} else {
						view.removeJavascriptInterface("CDLAndroid");
					}
					// Loading here and returning true makes sure the bridge choice above always
					// comes before the load.
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override 
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + withoutQuery(url));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + withoutQuery(url));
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
				DHUIHelper.ShowToast(mCtx,
						message);
				// Shows the message as a toast; returning false lets the WebView go on with its
				// default alert handling.
				return false;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("onConsoleMessage, msg:" + consoleMessage.message() + 
						", lineNumber: " + consoleMessage.lineNumber() + 
						", sourceId: " + consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// Registers the bridge for the first page, which is on the pay URL's own host.
		webView.addJavascriptInterface(
				new WebPayBridge(mCtx, webView, this), "CDLAndroid");
	}
	
	private void showErrorPage(boolean showError) {
		// Hides the WebView when an error is shown and shows it otherwise.
		webView.setVisibility(showError ? View.GONE : View.VISIBLE);
		Log.d("shouldShowErrorPage:" + showError);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	private boolean handleBack() {
		// Returns true after stepping back one page; otherwise it clears the history and returns
		// false, so callers cancel the dialog.
		if (webView.canGoBack()) {
			Log.d("canGoBack:true");
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		} else {
			Log.d("canGoBack:tryClearHistory");
			clearHistory();
			return false;
		}
	}

	@Override
	public void onBack() {
		if (!handleBack()) {
			cancelDialog();
		}
	}

	@Override
	public void webClose() {
		// Closing from the page clears the history and cancels, without this class sending any
		// result.
		clearHistory();
		cancelDialog();
	}
}
