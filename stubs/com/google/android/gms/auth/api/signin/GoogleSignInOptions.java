// Stand-in for Google Sign-In's options (see GoogleSignIn): only the ID token request is kept.
package com.google.android.gms.auth.api.signin;

/**
 * requestEmail adds nothing here, whereas Google's builder requests the email scope.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
    final String idToken;

    GoogleSignInOptions(String idToken) {
        this.idToken = idToken;
    }

    public static class Builder {
        private String idToken;

        public Builder(GoogleSignInOptions base) {
            idToken = base.idToken;
        }

        public Builder requestIdToken(String serverClientId) {
            idToken = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken);
        }
    }
}
