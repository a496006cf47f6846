/*
 * Persists Google order records in a private SharedPreferences file so they survive restarts.
 * Order results are stored as JSON keyed by DH order ID. Separate entries prefixed with ORDER_TAG
 * keep transaction data for each order until it is deleted. getHistoryDhSuccessOrder scans every
 * key to collect those prefixed entries. A single process-wide instance keeps the first Context it
 * was given.
 */
package com.dh.platform.channel.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformOrderResult;

import java.util.HashMap;
import java.util.Map;

public class DHSPUtils {
    private static DHSPUtils instance;
    private static final String ConfigName = "google_order_remark";
    private Context mContext;

    /**
     * Later calls ignore their context argument, so the first context is kept for the instance's
     * lifetime.
     */
    public static DHSPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DHSPUtils();
            instance.mContext = context;
        }

        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
    }

    public boolean putPayInfo(DHPlatformOrderResult info) {
        // commit writes synchronously and returns whether the write succeeded; an existing record
        // for the same order is overwritten.
        boolean isOk = getSharedPreferences().edit().putString(info.getDh_order(), DHJsonUtils.toJson(info)).commit();
        Log.i(info.toString());
        return isOk;
    }

    public String getString(String key) {
        return getSharedPreferences().getString(key, "");
    }


    public void remove(String key) {
        Log.i("remove : " + key);
        getSharedPreferences().edit().remove(key).commit();
    }

    public void updatePayInfo(String dhOrder, DHPlatformOrderResult payInfo) {
        // Merges into the stored record. Currency and result are always replaced, while price is
        // replaced only when non-zero, so a zero price keeps the earlier value. With no stored
        // record, the merge starts from a blank object.
        DHPlatformOrderResult spOrderInfo = getPayInfo(dhOrder);
        spOrderInfo.setCurrency(payInfo.getCurrency());
        if (payInfo.getPrice() != 0) {
            spOrderInfo.setPrice(payInfo.getPrice());
        }
        spOrderInfo.setResult(payInfo.getResult());
        Log.i("updata");
        putPayInfo(spOrderInfo);
    }

    public DHPlatformOrderResult getPayInfo(String orderId) {
        Log.d(getString(orderId));
        // A missing key reads as an empty string. If parsing gives null, a blank record is
        // returned, so this method never returns null.
        DHPlatformOrderResult orderResult = DHJsonUtils.fromJson(getString(orderId), DHPlatformOrderResult.class);
        if (orderResult == null) {
            orderResult = new DHPlatformOrderResult();
        }
        Log.i(orderResult.toString());
        return orderResult;
    }

    private String ORDER_TAG = "dhGoogleSucOrder";
    public void saveDhSuccessOrder(String orderId,  String dhTransData) {
        Log.i("save sucorder: " + orderId + ",data:"+ dhTransData);
        try {
            // apply writes asynchronously; exceptions are only printed.
            getSharedPreferences().edit().putString(ORDER_TAG + orderId, dhTransData).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDhSuccessOrder(String order) {
        Log.i("remove sucorder: " + order);
        try {
            getSharedPreferences().edit().remove(ORDER_TAG + order).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty map, when no prefixed entry exists or reading fails. Removing the
     * prefix gives the order ID; for example, the key "dhGoogleSucOrderA1" yields "A1".
     */
    public HashMap<String, String> getHistoryDhSuccessOrder() {
        HashMap<String, String> map = null;
        try {
            Map<String, ?> entries = getSharedPreferences().getAll();
            for (String key : entries.keySet()) {
                if (key.startsWith(ORDER_TAG)) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    String orderId = key.replace(ORDER_TAG, "");
                    String dhTransData = String.valueOf(entries.get(key));
                    Log.d("found history dhSuccess order:" + orderId + ",data:"+ dhTransData);

                    map.put(orderId, dhTransData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

}
