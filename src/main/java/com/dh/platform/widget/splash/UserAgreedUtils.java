package com.dh.platform.widget.splash;

import android.app.Activity;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.server.DHUrl;

/**
 * The agreements a player is asked to accept (user agreement, privacy policy), as link markup
 * {@code <a href="url">《name》</a>} for AgreementTextView. The pages are on the login host.
 */
public class UserAgreedUtils {
	private final String[] mLinks;

	private UserAgreedUtils(Activity activity) {
		mLinks = new String[] {
				link(DHUrl.termsUrl(activity), DHResourceUtils.getString("dh_user_agreement", activity)),
				link(DHUrl.queryUrl(activity, "loginHost", null) + "/usercenter/privacy.html", DHResourceUtils.getString("dh_privacy_policy", activity)) };
	}

	public static UserAgreedUtils getInstance(Activity activity) {
		return new UserAgreedUtils(activity);
	}

	private static String link(String url, String name) {
		return "<a href=\"" + url + "\">《" + name + "》</a>";
	}

	public int getLinkSpanHtmlLength() {
		return mLinks.length;
	}

	public String getLinkSpanHtmlByIndex(int index) {
		return mLinks[index];
	}
}
