package com.dh.framework.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: org.json objects for plain text, Gson for beans and maps.
 */
public class DHJsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Null when json is empty or not a JSON object; never throws.
     */
    public static JSONObject fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The bean of type clazz that json describes; null when json is empty or does not fit.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JSON text of a bean, map, list or array. org.json objects give their own text.
     */
    public static String toJson(Object object) {
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return object.toString();
        }
        return GSON.toJson(object);
    }
}
