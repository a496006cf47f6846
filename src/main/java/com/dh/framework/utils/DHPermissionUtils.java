/*
 * Checks Android runtime permissions on API 23 and above, and shows DHPermissionDialog for a basic
 * set: phone state and external storage read and write. hasBasicPermission is the entry point. It
 * returns true when the caller may go on, and false when a dialog has been opened and the caller
 * should wait for the listener's onGranted. The static isChecking flag is set when that dialog
 * opens and cleared only in the wrapped onGranted, which stops a second call from opening another
 * dialog. Below API 23 every check reports the permissions as granted.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.widget.DHPermissionDialog;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public abstract class DHPermissionUtils {

    /**
     * While this is true, hasBasicPermission returns true at once without checking; only the
     * onGranted callback sets it back to false.
     */
    private static boolean isChecking = false;

    public static boolean hasBasicPermission(final Activity context,final  DHPermissionDialog.IPermissionListener permissionListener) {
        // permissions are only checked when "do_not_check_permission" is "false"
        if (!"false".equals(CacheManager.getString("do_not_check_permission"))){
            // Any cached value other than "false" turns the check off completely, and the method
            // returns true.
            return true;
        }
        if (isChecking) {
            return true;
        }
        if (!isMNC()) {
            return true;
        }
        // An empty list means everything is already granted, which leads to the else branch
        // returning true.
        ArrayList<String> permission = checkBasicPermission(context);
        DHPermissionDialog dialog;
        if (permission.size() > 0) {
            isChecking = true;
            dialog = DHPermissionDialog.newInstance(permission);
            // Wraps the caller's listener so the flag is cleared before onGranted is forwarded;
            // onShow is forwarded unchanged.
            dialog.setPermissionListener(new DHPermissionDialog.IPermissionListener() {
                @Override
                public void onGranted() {
                    isChecking = false;
                    if (permissionListener != null) {
                        permissionListener.onGranted();
                    }
                }

                @Override
                public void onShow() {
                    if (permissionListener != null) {
                        permissionListener.onShow();
                    }
                }
            });
            if (context != null) {
                dialog.showDialog(context.getFragmentManager(), "permission_dialog");
            }
            // Returns false as soon as the dialog is shown; the outcome comes later through the
            // listener.
            return false;
        } else {
            isChecking = false;
            return true;
        }
    }

    /**
     * Lists the missing permissions in a fixed order: phone state, read storage, then write
     * storage. Below API 23 the list is empty.
     */
    static ArrayList<String> checkBasicPermission(Context context) {
        ArrayList<String> permission = new ArrayList<String>();
        if (isMNC()) {
            if (!hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                permission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return permission;
    }

    /**
     * check all permission granted
     *
     * @param grantResults result
     * @return is all permission granted
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array passes the loop and counts as all granted.
        for (int result : grantResults) {
            if (!verifyPermission(result)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check single permission granted
     *
     * @param grantResult result
     * @return is granted
     */
    public static boolean verifyPermission(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission that isn't granted. With a null context no permission
     * is checked, so this overload returns true, whereas the single-permission overload returns
     * false on API 23 and above.
     */
    public static boolean hasSelfPermission(Context context, String[] perms) {
        if (isMNC()) {
            for (String perm : perms) {
                if (context != null && context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * check given single permission
     *
     * @param context Context
     * @param perm    the permission that want to check
     * @return has permission or not
     */
    public static boolean hasSelfPermission(Context context, String perm) {
        // Below API 23 this is true whatever the context. On API 23 and above a null context gives
        // false.
        return !isMNC() || (context != null && context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * check if need show rational dialog
     *
     * @param activity Activity
     * @param perm     the permission that want to check
     * @return should show dialog
     */
    public static boolean shouldShowPermissionRational(Activity activity, String perm) {
        return activity.shouldShowRequestPermissionRationale(perm);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);

    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);

    }

    /**
     * check if it is above android version M, then can do some permission work
     *
     * @return is sdk version >= 23
     */
    public static boolean isMNC() {
        // True when the running SDK level is 23 (Android M) or higher.
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    public static boolean hasPermission(Context context, String perm) {
        return false;
    }

}
