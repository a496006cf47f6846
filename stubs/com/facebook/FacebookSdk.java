// Stand-in for the Facebook SDK's FacebookSdk (Facebook sign-in is a service this machine can't
// reach). The real SDK initialises itself when the app starts; so does this one.
package com.facebook;

public final class FacebookSdk {

    public static boolean isInitialized() {
        return true;
    }
}
