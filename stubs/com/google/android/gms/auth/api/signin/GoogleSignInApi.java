// Stand-in for Google Sign-In's GoogleSignInApi (see GoogleSignIn): reads the picker's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null; // as the real API: no result data, no result
        if (data.getBooleanExtra("cancel", true)) return new GoogleSignInResult(new Status(12501), null);
        return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(data.getStringExtra("name"), data.getStringExtra("idToken")));
    }
}
