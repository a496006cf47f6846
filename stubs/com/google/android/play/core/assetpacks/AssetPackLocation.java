// Stand-in for Play Asset Delivery's AssetPackLocation (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assets;

    AssetPackLocation(String assets) {
        this.assets = assets;
    }

    public String assetsPath() {
        return assets;
    }
}
