// Stand-in for the Facebook SDK's LoginResult (Facebook sign-in is a service this machine can't
// reach).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken token;

    public LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
