// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in is a service this machine can't
// reach): the token a stand-in login hands out for one of GraphRequest's people; it lasts an hour.
package com.facebook;

import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;
    private final String token = UUID.randomUUID().toString().replace("-", "");
    final String userId;
    private final long expires = System.currentTimeMillis() + 3600_000L;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }
}
