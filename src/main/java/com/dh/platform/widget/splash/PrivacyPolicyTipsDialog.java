package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * Shows an agreement page (the URL of a link in an AgreementTextView) over the dialog that holds
 * the link; the close button dismisses it.
 */
public class PrivacyPolicyTipsDialog extends DHPlatformBaseDialog {

	public static PrivacyPolicyTipsDialog newInstance(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		PrivacyPolicyTipsDialog dialog = new PrivacyPolicyTipsDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, "dh_privacy_tips_dialog");
		showHideHead(View.GONE, View.VISIBLE, View.VISIBLE);
		WebView web = (WebView) DHUIHelper.findViewById(view, "dh_web", mCtx);
		web.setWebViewClient(new WebViewClient());
		String url = getArguments().getString("url");
		Log.d("PrivacyPolicyTipsDialog url:" + url);
		web.loadUrl(url);
		return view;
	}
}
