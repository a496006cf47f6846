/*
 * Shows a web page full-screen inside a dialog and turns certain page navigations into success or
 * failure callbacks on a MessageListener. The constructor settles the URL, sets up the window,
 * then builds the layout. Building the layout configures the WebView and starts the load, so the
 * URL must be final before initView runs. The WebViewClient reads mod and ret query values from
 * navigations, and the back key closes the dialog and reports a cancel.
 */
package com.dh.platform.channel.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.Map;
import java.util.UUID;

public class WebDialog extends Dialog {
 
	private WebView mWebView;
	
	/**
	 * Receives backOk, backFail and the back-key cancel; each report is skipped while this is
	 * null, so set it before the page can navigate.
	 */
	private MessageListener  messageListener;
	
	private String url ;
	
	private LinearLayout root;
	
	public WebDialog(Context context, String url){
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		this.url = url;
		
		try {
			DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
	    	boolean urlAddRandomString = conf.DATA.getBoolean("urlAddRandomString", false);
	    	if(urlAddRandomString)
	    	{
	    		String addParameter = "";
	    		if(this.url.contains("?"))
	    			addParameter = "&dhrandomstr="+UUID.randomUUID().toString();
	    		else
	    			addParameter = "?dhrandomstr="+UUID.randomUUID().toString();
	    		this.url += addParameter;
	    	}
		} catch (Exception e) {
			Log.e("DHBaseWebActivity initUrl Exception:"+e.toString());
		}
			
		// setAttribute runs first because requestWindowFeature must be called before
		// setContentView, which initView calls.
		setAttribute(context);
		initView(context);
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.M)
	private void setAttribute(Context context) {
		Window window = this.getWindow();
		if(window != null){
			WindowManager.LayoutParams attr = window.getAttributes();
			if(attr != null){
				attr.height = WindowManager.LayoutParams.MATCH_PARENT;
				attr.width = WindowManager.LayoutParams.MATCH_PARENT;
				attr.gravity = Gravity.CENTER;
			}
			//去除标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			//设置全屏
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);   
			 
		}
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		window.setBackgroundDrawableResource(android.R.color.white);
		// On KitKat and later the status and navigation bars are made translucent, and from
		// Lollipop their colors are transparent, so the white window background shows behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)    
        {
			//透明导航栏
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  

           //透明状态栏  
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);

		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}


	/**
	 * Distinct from initView: enables JavaScript and DOM storage, turns off zoom and file access,
	 * removes three named JavaScript interfaces, then calls setData, which starts the load.
	 */
	private void initview() {
		WebSettings webSetting = mWebView.getSettings();
		//禁掉缩放
		webSetting.setSupportZoom(false);
		webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSetting.setSaveFormData(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setSavePassword(false);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");
		
		webSetting.setDomStorageEnabled(true);
		setData();
	}
	
	@SuppressLint("JavascriptInterface")
	private void setData() {
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				Log.d("URL: "+url);
				Map<String,String> mapRequest = ParseURLUtils.URLRequest(url);
				String mod = mapRequest.get("mod");
				String ret = mapRequest.get("ret");
				// Only navigations with a non-empty mod are reported. With an empty ret, any such
				// mod gives backFail("ret is null"). With mod callbackLogin or callbackGame, ret
				// "0" gives backOk(0,"ok") and any other ret gives backFail. For example
				// ?mod=callbackGame&ret=0 reports success, ?mod=callbackGame&ret=2 reports
				// failure, and ?mod=other&ret=1 reports nothing.
				if(!TextUtils.isEmpty(mod)) {
					if(!TextUtils.isEmpty(ret)) {
						if(mod.equals("callbackLogin") || mod.equals("callbackGame")) {
							if(ret.equals("0")) {
								backOk(0,"ok");
							}else {
								backFail("back fail");
							}
						}
					}else {
						backFail( "ret is null");
					}
				}
				if(mapRequest != null) {
					for (String key : mapRequest.keySet()) {
						String value = mapRequest.get(key).toString();//取得键值
						Log.d(value);
					}
				}
			
				WebView.HitTestResult result = view.getHitTestResult();  
				if (TextUtils.isEmpty(result.getExtra()) || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
					Log.e("重定向: " + result.getType()+" && EXTRA（）"+result.getExtra()+"------");
					Log.e("GetURL: " + view.getUrl()+"\ngetOriginalUrl()"+ view.getOriginalUrl());
				}
				// http and https URLs are loaded into this view and other schemes are not;
				// returning false lets the WebView continue handling the navigation itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
				return false; 
			} 
			
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load and is only logged; no listener callback
                // is made.
                Log.d("onReceiveSSLError: "+error);
                handler.cancel();            }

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

	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            super.onProgressChanged(view, newProgress);
	            
	        }

	        });       
		// Loading starts here, before initView adds the WebView to root.
		mWebView.loadUrl(url);
	}

     


	private void initView(Context context) {
		
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
		//linearLayout设置
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootParams.width = dm.widthPixels;
		rootParams.height = dm.heightPixels;
		rootParams.gravity = Gravity.CENTER;
		
		//webview设置
		mWebView = new WebView(context);
		initview();
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootParams.gravity = Gravity.CENTER;
		root.addView(mWebView, webParams);
		
		this.setContentView(root, rootParams);	
	}


	@Override
	public void dismiss() {
		
		// Child views, including the WebView, are detached from root when root is visible, then
		// the dialog closes.
		if(root != null && root.getVisibility() == View.VISIBLE)
			root.removeAllViews();
		super.dismiss();	
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode)
	        {
	        case KeyEvent.KEYCODE_BACK:
	        	// Back closes the dialog and reports onFail(0, "cancel") even if the page already
	        	// reported a result; the key event still goes to the superclass afterward.
	        	dismiss();
	        	if(messageListener != null) {
	        		messageListener.onFail(0, "cancel");
	        	}
	        	break;
	        default:
	        	break;
		 }
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void backFail(String message) {
		if(messageListener != null) {
			messageListener.onFail(0, message);
		}
	}
	
	private void backOk(int code, String message) {
		if(messageListener != null) {
			messageListener.onSuccess(code, message);
		}
	}
	
	public void setMessageListener(MessageListener listener) {
		messageListener = listener;
	}
	
}
