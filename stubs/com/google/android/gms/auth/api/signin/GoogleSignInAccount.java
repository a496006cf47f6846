// Stand-in for Google Sign-In's account (see GoogleSignIn): made from the picker's answer.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * Here email and id derive from the name, and the photo is always null, unlike Google's.
 */
public class GoogleSignInAccount {
    private final String name, idToken;

    GoogleSignInAccount(String name, String idToken) {
        this.name = name;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return name.toLowerCase().replace(' ', '.') + "@example.com";
    }

    public String getId() {
        return Integer.toString(name.hashCode() & 0x7fffffff);
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return Collections.singleton(new Scope("email"));
    }

    public String getIdToken() {
        return idToken;
    }
}
