package com.dh.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Device and app facts for request headers and log records. Values that cannot be read (missing
 * permission, no network, no such file) come back as "".
 */
public class DHDeviceUtils {

    private static final String DEV_UUID = "dev_uuid";

    /**
     * The device id of this process, once loaded.
     */
    private static String deviceId;

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The active network's type, e.g. "WIFI" or "MOBILE"; "" without a network.
     */
    public static String GetNetTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.e("getActiveNetwork exception:" + e.toString());
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address, from the network interfaces, else from the Wi-Fi service. Android 6
     * and later hide it, which gives "02:00:00:00:00:00". The second argument is not used.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMac(Context context, int type) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        if (mac.length() > 0) {
                            mac.append(':');
                        }
                        mac.append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            Log.e("getWifiMac exception:" + e.toString());
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            Log.e("getWifiMac exception:" + e.toString());
        }
        return "";
    }

    /**
     * Same as getWifiMac(context, 0).
     */
    public static String getMac(Context context) {
        return getWifiMac(context, 0);
    }

    /**
     * The IMEI, only with READ_PHONE_STATE and where the system still gives it (not Android 10+).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String GetPhoneIMEI(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.e("GetPhoneIEMI exception:" + e.toString());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            Log.e("getAndroidId exception:" + e.toString());
            return "";
        }
    }

    /**
     * The country of the app's current locale, e.g. "US".
     */
    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    /**
     * The language of the app's current locale, e.g. "en".
     */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * The language of the device's default locale, e.g. "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        Locale locale = null;
        if (context != null && context.getResources() != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * length random letters (upper and lower case) and digits.
     */
    public static String getStringRandom(int length) {
        Random random = new Random();
        StringBuilder value = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            if (random.nextBoolean()) {
                int base = random.nextBoolean() ? 'A' : 'a';
                value.append((char) (base + random.nextInt(26)));
            } else {
                value.append(random.nextInt(10));
            }
        }
        return value.toString();
    }

    /**
     * The device id ("mobileinfo" of guest accounts, "dev_uuid" of logs): see loadDeviceId.
     */
    public static String getDeviceMD5(Context context) {
        return loadDeviceId(context);
    }

    /**
     * Same as getDeviceMD5 (the log SDK's name).
     */
    public static String deviceId(Context context) {
        return loadDeviceId(context);
    }

    /**
     * The device id: a 32-character lowercase MD5 hex of the Android id (of a random UUID when there
     * is none). It is made once, kept in the SDK preferences so it stays the same across starts,
     * and put into CacheManager as "dev_uuid".
     */
    public static synchronized String loadDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        DHSPUtils preferences = DHSPUtils.getInstance(context);
        String id = preferences.getString(DEV_UUID, "");
        if (TextUtils.isEmpty(id)) {
            String seed = getAndroidId(context);
            if (TextUtils.isEmpty(seed)) {
                seed = UUID.randomUUID().toString();
            }
            id = DHSecurityUtils.getMd5(seed);
            preferences.setString(DEV_UUID, id);
        }
        deviceId = id;
        CacheManager.put(DEV_UUID, id);
        return id;
    }

    /**
     * Puts the Google advertising id into CacheManager as "gps_adid" when Google Play services'
     * AdvertisingIdClient is in the app; without it nothing happens. It blocks, so callers run it
     * off the main thread; ConfigManager.requestGoogleIdRunning keeps it to one run at a time.
     */
    public static void createGoogleId(Activity activity) {
        if (activity == null || ConfigManager.requestGoogleIdRunning) {
            return;
        }
        ConfigManager.requestGoogleIdRunning = true;
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, activity.getApplicationContext());
            Object id = info == null ? null : info.getClass().getMethod("getId").invoke(info);
            if (id != null) {
                CacheManager.put("gps_adid", id.toString());
            }
        } catch (ClassNotFoundException e) {
            Log.d("createGoogleId: no Google Play services advertising id");
        } catch (Throwable e) {
            Log.e("createGoogleId exception:" + e.toString());
        } finally {
            ConfigManager.requestGoogleIdRunning = false;
        }
    }

    /**
     * The first IPv4 address of this device that is not a loopback one; "" when offline.
     */
    public static String getLocalHostIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getLocalHostIp exception:" + e.toString());
        }
        return "";
    }

    /**
     * The app's versionCode as text, e.g. "12".
     */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.e("getVersionCode exception:" + e.toString());
            return "";
        }
    }

    public static String GetSystemVersionRelease() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String GetBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String GetPhoneModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String GetSerial() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * The screen size in pixels, e.g. "1080*1920".
     */
    public static String GetRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * The manifest meta-data value as text; "" when absent.
     */
    public static String getMetaValue(Context context, String key) {
        return DHMetaDataUtils.getString(context, key);
    }

    /**
     * The time now, e.g. "2024-01-31 20:15:07:123" (the log records' format).
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
    }

    public static int getCPUCoreNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The CPU name from /proc/cpuinfo ("Hardware", else "model name"), else Build.HARDWARE.
     */
    public static String getCpuName() {
        String hardware = "";
        String modelName = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                if ("Hardware".equals(name)) {
                    hardware = line.substring(colon + 1).trim();
                } else if ("model name".equals(name) && modelName.length() == 0) {
                    modelName = line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            Log.e("getCpuName exception:" + e.toString());
        } finally {
            closeQuietly(reader);
        }
        if (hardware.length() > 0) {
            return hardware;
        }
        if (modelName.length() > 0) {
            return modelName;
        }
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * The device's total memory in MB from /proc/meminfo, e.g. "3720"; "" when unreadable.
     */
    public static String getSTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return String.valueOf(Long.parseLong(kb) / 1024);
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e("getSTotalMemory exception:" + e.toString());
        } finally {
            closeQuietly(reader);
        }
        return "";
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e("close exception:" + e.toString());
            }
        }
    }
}
