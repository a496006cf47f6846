/*
 * Key-value configuration lookup with an in-memory JSON cache in front of SharedPreferences. put
 * writes to both layers. getString searches in order: the in-memory object, then the stored
 * preferences, then the manifest meta-data, and last DHAndroidUtils.toolByCacheManager. Observer
 * registration is passed on to InitManager.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存管理,现在的配置缓存.
 *
 */
public final class CacheManager {
  private static String TAG="CacheManager";

  public static void registerObserver(Observer observer){
    InitManager.registerObserver(observer);
  }

  public interface Observer{
    int initType();
    void init(Context context);
  }

  /**
   * Starts empty in each process, so values put in an earlier run are found through
   * SharedPreferences instead.
   */
  private static JSONObject object = new JSONObject();

  public static void put(String key,String value){
    try {
      object.put(key,value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Before the framework has a context, the value lives only in memory and is not persisted.
    if (DHFramework.getInstance().getContext() != null){
      DHSPUtils.getInstance(DHFramework.getInstance().getContext()).setString(key,value);
    }
  }
  public static String getString(String key) {

    String value = "";
    // 空判断
    if (TextUtils.isEmpty(key)) {
      // A null or empty key returns "" without checking any layer.
      return value;
    }

    //先从自己维护的缓存中取

    if(object.has(key)) {
      try {
        // A non-string value such as a number is coerced to text by getString instead of throwing.
        value = object.getString(key);
        return value;
      } catch (JSONException e) {
        Log.e(TAG,"getString exception:"+e.toString());
      }
    }

    //然后开始读取缓存，本地sharedPreference
    Map<String, ?> data = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getSharedPreferences().getAll();
    if (data != null && data.containsKey(key)) {
      Object obj = data.get(key);
      if (obj != null) {
        // Preference values of any type are turned into text. For example, a stored int 3 returns
        // "3".
        value = String.valueOf(obj);
        Log.d(key, value);
        return value;
      }

    }


    // metadata配置，在AndroidManifest中查找
    Bundle bundle = DHFramework.getInstance().getConf(DHFramework.getInstance().getContext()).DATA;
    if (bundle != null && bundle.containsKey(key)) {
      Object obj = bundle.get(key);
      if (obj != null) {
        value = String.valueOf(obj);
        Log.d(key, value);
        return value;
      }
    }

    // 未从上述位置找到该key，交给工具类查找
    value = DHAndroidUtils.toolByCacheManager(DHFramework.getInstance().getContext(),key);


    return value;
  }

}
