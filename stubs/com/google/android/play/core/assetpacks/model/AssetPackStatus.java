// Stand-in for Play Asset Delivery's status codes (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStatus {
    public static final int PENDING = 1, DOWNLOADING = 2, TRANSFERRING = 3, COMPLETED = 4, FAILED = 5,
            CANCELED = 6, WAITING_FOR_WIFI = 7;
}
