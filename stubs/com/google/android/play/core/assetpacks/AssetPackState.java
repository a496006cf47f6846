// Stand-in for Play Asset Delivery's AssetPackState (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

/**
 * Play's AssetPackState is abstract; this concrete one holds only five values.
 */
public class AssetPackState {
    private final String name;
    private final int status, errorCode;
    private final long downloaded, total;

    AssetPackState(String name, int status, long downloaded, long total, int errorCode) {
        this.name = name;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
        this.errorCode = errorCode;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return downloaded;
    }

    public long totalBytesToDownload() {
        return total;
    }

    public int errorCode() {
        return errorCode;
    }
}
