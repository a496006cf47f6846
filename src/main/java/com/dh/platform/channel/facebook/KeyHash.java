package com.dh.platform.channel.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.security.MessageDigest;

/**
 * The key hash Facebook checks an app's login against: Base64 of the SHA-1 of the app's signing
 * certificate. Login failures report it, so the hash to register can be read from the result.
 */
public class KeyHash {
    public static String keyHash = "";

    public static String getKeyHash(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatures[0].toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e("key hash: " + e);
        }
        Log.d("facebook keyhash:" + keyHash);
        return keyHash;
    }
}
