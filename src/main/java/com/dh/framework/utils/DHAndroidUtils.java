/*
 * Turns named keys into string values taken from Build, DHDeviceUtils, PackageManager,
 * BatteryManager or CacheManager, for use as request headers and plugin queries. tool is the
 * central lookup: a switch on the key, with any unknown key read straight from the cache.
 * toolByCacheManager runs the same switch but leaves unknown keys empty. allHeader reads the
 * cached "headers" list of key names and builds a JSON object by calling tool for each name.
 * sdkVersion uses reflection on cached class names to collect version fields, and toolExtend adds
 * clipboard and gallery actions before falling back to tool.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHAndroidUtils {

    private static String TAG = DHAndroidUtils.class.getSimpleName();

    public static boolean isPackageInstalled(Context context, String packageName) {
        return false;
    }

    /**
     * Returns the raw Configuration orientation constant, so callers compare it with
     * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
     */
    public static int getIntegerOrientation(Context activity) {
        int ori;
        Configuration mConfiguration = activity.getResources().getConfiguration();
        ori = mConfiguration.orientation;
        return ori;
    }

    /**
     * Any orientation other than landscape or portrait, such as undefined, yields "".
     */
    public static String getStringOrientation(Context activity) {
        String oriValue = "";
        Configuration mConfiguration = activity.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            oriValue = "landscape";
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            oriValue = "portrait";
        }
        return oriValue;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return false;
    }

    public static PackageInfo getInstallPackageInfo(Context context, String packageName) {
        return null;
    }

    /**
     * Holds the parsed "headers" list once headers() has parsed it successfully. Nothing resets
     * it, so headers() ignores later changes to the cached value, while allHeader parses the cache
     * again on every call.
     */
    private static JSONArray array;

    /**
     * Returns the device or app value for the given key; unknown keys are read from the cache.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public static String tool(Context context, String type) {
        // Stays "" when a key that needs a context gets a null one, or when a lookup throws before
        // it assigns a value.
        String value = "";

        try {
            // A null key makes the String switch throw NullPointerException, which the catch below
            // turns into a "" result.
            switch (type) {
                case "network_type":
                    if (context != null) {
                        value = DHDeviceUtils.GetNetTypeName(context);
                    }
                    break;
                case "dev_mac":
                    if (context != null) {
                        value = DHDeviceUtils.getWifiMac(context, 0);
                    }
                    break;
                case "dev_serial":
                    String serial = Build.SERIAL.trim();
                    Log.d("serial:" + serial);
                    value = serial + "";
                    break;
                case "imei":
                    if (context != null) {
                        value = DHDeviceUtils.GetPhoneIMEI(context);
                    }
                    break;
                case "system_version":
                    value = Build.VERSION.RELEASE;
                    break;
                case "system_type":
                    value = "android";

                    break;
                case "release":
                    value = Build.VERSION.RELEASE;
                    break;
                case "model":
                    value = Build.MODEL;
                    break;
                case "brand":
                    value = Build.BRAND;
                    break;
                case "android_id":
                    if (context != null) {
                        value = DHDeviceUtils.getAndroidId(context);
                    }
                    break;
                case "package_name":
                    // Unlike its neighbours, this case does not guard against a null context, so a
                    // null context ends in the catch and returns "".
                    value = context.getPackageName();
                    break;
                case "country":
                    if (context != null) {
                        value = DHDeviceUtils.getCountry(context);
                    }
                    break;
                case "app_verCode":
                    //App版本号
                    if (context != null) {
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            // Reads the calling app's own package with flags 0 and returns its
                            // integer versionCode as text, or "" if the package can't be found.
                            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            int versionCode = packageInfo.versionCode;
                            value = String.valueOf(versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            value = "";
                        }
                    }
                    break;
                // "model", "dev_model" and "device_model" all return Build.MODEL. Likewise
                // "brand", "dev_brand" and "device_brand" all return Build.BRAND.
                case "dev_model":
                    value = Build.MODEL;
                    break;
                case "device_model":
                    value = Build.MODEL;
                    break;
                case "device_brand":
                    value = Build.BRAND;
                    break;
                case "dev_os":
                    value = "android";
                    break;
                case "dev_brand":
                    value = Build.BRAND;
                    break;
                case "plugin_version":
                    // Returns the JSON string built by sdkVersion, for example {"name":"1.0"}, or
                    // "{}" when no version is available.
                    value = DHAndroidUtils.sdkVersion();
                    break;
                case "session_id":
                    // Each call produces a new random value, so two lookups of "session_id" don't
                    // match.
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "from_ch":
                    // These three keys are aliases for cache entries: "from_ch" reads
                    // "dh_channelId", "product_id" reads "dh_appId" and "device_id" reads
                    // "dev_uuid".
                    value = CacheManager.getString("dh_channelId");
                    break;
                case "product_id":
                    value = CacheManager.getString("dh_appId");
                    break;
                case "device_id":
                    value = CacheManager.getString("dev_uuid");
                    break;
                case "language":
                    if (context != null) {
                        value = DHDeviceUtils.getLanguage(context);
                    }
                    break;
                case "battery":
                    if (context != null) {
                        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as an integer
                        // percentage, so 57 becomes "57".
                        int batteryProperty = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        value = String.valueOf(batteryProperty);
                    }
                    break;
                default:
                    // Any other key is read directly from CacheManager, so tool(ctx, "dh_appId")
                    // returns the same value as tool(ctx, "product_id").
                    value = CacheManager.getString(type);
                    break;
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers always get a string back.
            Log.e(TAG, "tool exception:" + e.toString());
        }
        return value;
    }


    /**
     * Matches tool case for case, except that an unknown key returns "" instead of being looked up
     * in CacheManager.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public static String toolByCacheManager(Context context, String type) {
        String value = "";

        try {
            switch (type) {
                case "network_type":
                    if (context != null) {
                        value = DHDeviceUtils.GetNetTypeName(context);
                    }
                    break;
                case "dev_mac":
                    if (context != null) {
                        value = DHDeviceUtils.getWifiMac(context, 0);
                    }
                    break;
                case "dev_serial":
                    String serial = Build.SERIAL.trim();
                    Log.d("serial:" + serial);
                    value = serial + "";
                    break;
                case "imei":
                    if (context != null) {
                        value = DHDeviceUtils.GetPhoneIMEI(context);
                    }
                    break;
                case "system_version":
                    value = Build.VERSION.RELEASE;
                    break;
                case "system_type":
                    value = "android";

                    break;
                case "release":
                    value = Build.VERSION.RELEASE;
                    break;
                case "model":
                    value = Build.MODEL;
                    break;
                case "brand":
                    value = Build.BRAND;
                    break;
                case "android_id":
                    if (context != null) {
                        value = DHDeviceUtils.getAndroidId(context);
                    }
                    break;
                case "package_name":
                    value = context.getPackageName();
                    break;
                case "country":
                    if (context != null) {
                        value = DHDeviceUtils.getCountry(context);
                    }
                    break;
                case "app_verCode":
                    //App版本号
                    if (context != null) {
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            int versionCode = packageInfo.versionCode;
                            value = String.valueOf(versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            value = "";
                        }
                    }
                    break;
                case "dev_model":
                    value = Build.MODEL;
                    break;
                case "device_model":
                    value = Build.MODEL;
                    break;
                case "device_brand":
                    value = Build.BRAND;
                    break;
                case "dev_os":
                    value = "android";
                    break;
                case "dev_brand":
                    value = Build.BRAND;
                    break;
                case "plugin_version":
                    value = sdkVersion();
                    break;
                case "session_id":
                    value = DHDeviceUtils.getStringRandom(32);
                    break;
                case "from_ch":
                    value = CacheManager.getString("dh_channelId");
                    break;
                case "product_id":
                    value = CacheManager.getString("dh_appId");
                    break;
                case "device_id":
                    value = CacheManager.getString("dev_uuid");
                    break;
                case "language":
                    if (context != null) {
                        value = DHDeviceUtils.getLanguage(context);
                    }
                    break;
                case "battery":
                    if (context != null) {
                        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                        int batteryProperty = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        value = String.valueOf(batteryProperty);
                    }
                    break;
                // Unknown keys return "" here, whereas tool would read them from the cache.
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "tool exception:" + e.toString());
        }
        return value;
    }

    /**
     * Parses the cached "headers" string as a JSON array only on the first successful call and
     * returns that same array afterwards. If parsing fails it returns null and leaves the field
     * unset, so the next call parses again.
     */
    public static JSONArray headers() {
        if (array != null) {
            return array;
        } else {
            String value = CacheManager.getString("headers");
            try {
                array = new JSONArray(value);
                return array;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds {name: value} for each name in the cached "headers" array, getting each value from
     * tool. For example, ["model","dh_appId"] gives {"model":Build.MODEL,"dh_appId":<cached app
     * id>}. The output keys are the names exactly as listed, not their alias targets.
     */
    public static String allHeader(Context context) {
        String value = CacheManager.getString("headers");

        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray(value);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String key;
                    try {
                        // A JSONException on one entry skips only that entry; an unparsable list
                        // makes the whole result "{}".
                        key = array.getString(i);
                        String headerValue = tool(context, key);
                        object.put(key, headerValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Expects the cached "plugin_version" to be a JSON array of fully qualified class names. For
     * each class it reads the public static String fields SDK_NAME and SDK_VERSION and adds them
     * to the result as name: version. For example, a class with SDK_NAME "pay" and SDK_VERSION
     * "2.1" contributes "pay":"2.1".
     */
    public static String sdkVersion() {
        String value = CacheManager.getString("plugin_version");
        try {
            JSONArray array = new JSONArray(value);
            // An empty array skips the loop and falls through to return "{}".
            if (array.length() > 0) {
                Log.d("plugin_version : size " + array.length());
                JSONObject json = new JSONObject();
                for (int i = 0; i < array.length(); i++) {
                    String classPath = array.getString(i);

                    Class<?> cls;
                    Field sdkVersion;
                    Field sdkName;

                    String sv;
                    String sn;
                    // A class that can't be loaded, or that lacks either field, is skipped and the
                    // remaining classes are still processed.
                    try {
                        cls = Class.forName(classPath);
                        sdkVersion = cls.getField("SDK_VERSION");
                        sdkName = cls.getField("SDK_NAME");

                        // get(null) works here because both fields are static. If two classes
                        // share an SDK_NAME, put keeps the later version.
                        sv = (String) sdkVersion.get(null);
                        sn = (String) sdkName.get(null);
                        json.put(sn, sv);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                return json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Returns "false" unless an action succeeds. "clip_text" copies param "text" to the clipboard
     * under param "label" and returns "success". "insert_photo" returns "true" or "false" from
     * saveSignImage. Any other method name is passed to tool, so "model" works here too. A null
     * param, a null method or any exception leaves the result "false".
     */
    public static String toolExtend(Context context, String method, HashMap<String, String> param) {

        String value = "false";
        try {
            switch (method) {
                case "clip_text":
                    if (param != null) {
                        String text = param.get("text");
                        String label = param.get("label");
                        ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData textCd = ClipData.newPlainText(label, text);
                        cb.setPrimaryClip(textCd);
                        value = "success";
                    }
                    break;
                case "insert_photo":
                    if (param != null) {
                        String fileName = param.get("fileName");
                        String filePath = param.get("filePath");
                        // Both the name and the path must be non-empty; otherwise the gallery is
                        // not touched and "false" is returned.
                        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
                            value = String.valueOf(saveSignImage(context, fileName, filePath));
                        }
                    }
                    break;
                default:
                    value = tool(context, method);
                    break;
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 保存图片
     */
    public static boolean saveSignImage(Context context, String fileName, String filePath) {
        //写入相册
        try {
            //把文件插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
            return true;
        } catch (Exception e) {
            return false;
        }

    }
}
