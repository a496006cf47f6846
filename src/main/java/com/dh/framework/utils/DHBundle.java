/*
 * Wraps a JSONObject in typed getters that return a fallback instead of throwing when a key is
 * absent or its value can't be converted. Single-argument getters fall back to -1, false or "",
 * and the two-argument overloads use the fallback the caller supplies. putAll(JSONObject) swaps in
 * the caller's object rather than merging into the current one.
 */
package com.dh.framework.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class DHBundle {

    /**
     * Starts as an empty object, and putAll never stores null, so the getters can call has() on it
     * directly.
     */
    JSONObject bundle;

    public DHBundle() {
        bundle = new JSONObject();
    }

    public void putAll(Bundle data) {
    }

    /**
     * Replaces the wrapped object outright: earlier keys are dropped, and later changes the caller
     * makes to data show through. A null argument keeps the current contents.
     */
    public void putAll(JSONObject data) {
        if (data == null) {
            return;
        }
        bundle = data;
    }

    public Object get(String key) {
        Object value = null;
        if (bundle.has(key)) {
            try {
                value = bundle.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * -1 is returned both for a missing key and for a stored -1, so the two can't be told apart.
     * JSONObject.getInt converts numeric strings, so {"n":"7"} gives 7, while {"n":"x"} gives -1.
     */
    public int getInt(String key) {
        int value = -1;
        if (bundle.has(key)) {
            try {
                value = bundle.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getInt(String key, int value) {
        int result = value;
        if (bundle.has(key)) {
            try {
                result = bundle.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * JSONObject.getBoolean also accepts the strings "true" and "false", ignoring case; any other
     * value gives false.
     */
    public boolean getBoolean(String key) {
        boolean value = false;
        if (bundle.has(key)) {
            try {
                value = bundle.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public boolean getBoolean(String key, boolean value) {
        boolean result = value;
        if (bundle.has(key)) {
            try {
                result = bundle.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * As with getInt, -1.0 covers both a missing key and a value that can't be converted.
     */
    public double getDouble(String key) {
        double value = -1;
        if (bundle.has(key)) {
            try {
                value = bundle.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public double getDouble(String key, double value) {
        double result = value;
        if (bundle.has(key)) {
            try {
                result = bundle.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getString(String key) {
        String value = "";
        if (bundle.has(key)) {
            try {
                value = bundle.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The fallback is returned only when the key is absent or reading it throws; a present key
     * never returns the fallback.
     */
    public String getString(String key, String value) {
        String result = value;
        if (bundle.has(key)) {
            try {
                result = bundle.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * True when the wrapped object has no keys at all.
     */
    public boolean isEmpty() {
        return bundle == null || !bundle.keys().hasNext();
    }

    @Override
    public String toString() {
        return bundle != null ? bundle.toString() : "";
    }

}
