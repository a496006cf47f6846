/*
 * Sets up a WebView with JavaScript and DOM storage, a progress bar fed by a WebChromeClient, and
 * back and close buttons, then loads the URL from the intent. The on-screen back button calls
 * onBackPressed, so it shares the history-first behaviour. onDestroy releases the WebView.
 */
package com.dh.platform.channel.dh.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

/**
 * Full-screen page of the SDK (the user center): loads the URL given in the extra "dh_web_url".
 * Back goes back in the page history, then closes; close closes at once.
 */
public class WebViewActivity extends Activity {
	private WebView mWeb;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(DHResourceUtils.getLayout("dh_web_activity", this));
		mWeb = (WebView) DHUIHelper.findViewById("dh_web", this);
		final ProgressBar progress = (ProgressBar) DHUIHelper.findViewById("dh_web_pb", this);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWeb.setWebViewClient(new WebViewClient());
		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// The bar stays visible while the page loads and is hidden once progress reaches
				// 100.
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		DHUIHelper.findViewById("dh_web_back", this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		DHUIHelper.findViewById("dh_web_close", this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("dh_web_url");
		Log.d("WebViewActivity url:" + url);
		mWeb.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (mWeb.canGoBack()) {
			mWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// destroy runs before super.onDestroy, so the WebView's resources are released while the
		// activity is being torn down.
		mWeb.destroy();
		super.onDestroy();
	}
}
