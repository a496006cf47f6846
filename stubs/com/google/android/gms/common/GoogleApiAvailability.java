// Stand-in for Play services availability (play-services-base, whose checks need the Play
// services app): services count as present, so ConnectionResult.SUCCESS, unless a test sets
// `available` false (a device without them: SERVICE_MISSING).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static boolean available = true;

    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public boolean isUserResolvableError(int code) {
        return false;
    }

    public void showErrorNotification(Context context, int code) {
    }
}
