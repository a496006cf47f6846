// Stand-in for Play Asset Delivery (asset-delivery 2.x), which needs the Play Store app. Only the
// members AssetsPackActivity calls. The packs are the folders under `source` (set by whoever starts
// the app: the console or a test); fetch "downloads" them into the app's files/assetpacks, telling
// the listener each state on the main looper; a pack is installed once its folder is there.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

public final class AssetPackManagerFactory {
    public static File source = new File("target/assetpacks");
    private static AssetPackManager manager;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (manager == null) manager = new AssetPackManager(new File(context.getFilesDir(), "assetpacks"));
        return manager;
    }
}
