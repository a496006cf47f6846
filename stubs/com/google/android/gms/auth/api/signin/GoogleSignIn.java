// Stand-in for Google Sign-In (play-services-auth), which needs Google's account service and can't
// run here. Only the members DHPlatform2google calls. The account picker is not shown: the start
// of its intent is answered at once, through the Instrumentation monitor Android offers for that,
// with a stand-in account made from the device user (`account`), or with a cancel (status 12501)
// when `cancel` is set (by the console or a test).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    /** Set to answer the next sign-ins with a cancel. */
    public static boolean cancel = false;
    /** The name of the stand-in account; its id and email are made from it. */
    public static String account = "Player One";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
