/*
 * Routes SDK events to other channels and to the internal logger. Names with "::" are looked up in
 * a JSON config asset and forwarded to Adjust and Firebase under mapped names. A "log" entry in
 * the event map also writes a log record. The config is parsed once, on first use, and then cached
 * for the whole process. The stored Activity must be set by init or trackEvent before the config
 * is read.
 */
package com.dh.analysis.channel.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.analysis.AnalysisChannel;
import com.dh.analysis.channel.adjust.DHAnalysis2adjust;
import com.dh.analysis.channel.firebase.DHAnalysis2firebase;
import com.dh.callback.IDHSDKCallback;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DHAnalysis2log extends AnalysisChannel {

    private static final String VERSION = "1.34";
    private static DHAnalysis2log instance = new DHAnalysis2log();
    private final String CONFIG_NAME = "dh_analysis_config.json";
    /**
     * Static, so one parsed config is shared by all callers; it stays null, and the asset is read
     * again on each later call, while parsing keeps failing.
     */
    private static JSONObject config = null;
    private Activity mActivity;

    private DHAnalysis2log() {

    }

    public static DHAnalysis2log getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return VERSION;
    }

    @Override
    public void init(Activity activity,IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        if(dhsdkCallback != null){
            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT,DHSDKConst.RET_OK,"operation ok");
        }
    }

    @Override
    public void trackEvent(Activity activity,String eventName, Map<String, Object> eventValue) {
        mActivity = activity;
        if(TextUtils.isEmpty(eventName) || eventValue ==null){
            Log.w("eventName or eventValue is null");
            return;
        }

        // Payment events skip the config lookup and go to Adjust under their own name; failures,
        // such as a missing Adjust class, are only logged.
        if(eventName.equals("sdk_pay")){
            try {   //toadjust
                DHAnalysis2adjust.getInstance().trackEvent(mActivity,eventName,eventValue);
            }catch (Exception e){
                Log.d("adjust not find");
            }
        }else{
            // Names without "::" are logged as an error and go to no channel.
            if(!eventName.contains("::")){
                Log.e(eventName+" 不符合规则");
            }else{
                //toadjust
                trackAdjust(eventName,eventValue);
                //tofirebase
                trackFirebase(eventName,eventValue);
                //log track
                if(eventValue.containsKey("log")){
                    // Adjust and Firebase have already been given the map with its "log" and
                    // "log_level" entries still present.
                    String log = (String) eventValue.get("log");
                    // This removes the entry from the caller's map, so the caller sees the change.
                    eventValue.remove("log");
                    Map<String,String> data = new HashMap<>();
                    Set<String> keys = eventValue.keySet();
                    Iterator<String> keyIterator= keys.iterator();
                    while(keyIterator.hasNext()){
                        String key = keyIterator.next();
                        // The cast requires every remaining value to be a String; any other type
                        // throws ClassCastException.
                        data.put(key, (String) eventValue.get(key));
                    }
                    // This is removed only after the copy loop, so "log_level" is still part of
                    // data.
                    String log_level = (String) eventValue.get("log_level");
                    eventValue.remove("log_level");

                    // Only the exact value "e" gives an error record; a missing or other value
                    // gives a debug record.
                    if("e".equals(log_level)){
                        DHLogger.e(eventName, "401", DHLogJson.Json().data(data).log(log).toJson());
                    }else {
                        DHLogger.d(eventName, "401", DHLogJson.Json().data(data).log(log).toJson());
                    }
                }
            }
        }

    }

    /**
     * Joins the asset's lines with no separator and returns an empty string if the file cannot be
     * opened or read.
     */
    private String readAssetConfig(Context context) {
        StringBuilder result = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(CONFIG_NAME);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String lineContent = null;
            while ((lineContent = br.readLine()) != null) {
                result.append(lineContent);
            }
            br.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }
        return result.toString();
    }

    /**
     * If the asset is missing, new JSONObject("") throws, so config stays null and both track
     * methods do nothing.
     */
    private JSONObject getConfig() {
        if (config == null) {
            String content = readAssetConfig(mActivity);
            Log.d(content);
            try {
                config = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * The config maps the SDK name to the Adjust name: with {"adjust":{"shop::buy":"abc"}}, the
     * event "shop::buy" is sent to Adjust as "abc" with the same map.
     */
    private void trackAdjust(String eventName, Map<String, Object> eventValue){
        if(getConfig()!=null && getConfig().has("adjust")){
            try {
                JSONObject adjustObj = getConfig().getJSONObject("adjust");
                Log.d(adjustObj.toString());
                if(adjustObj.has(eventName)){
                    Log.d(adjustObj.getString(eventName));
                    try {
                        DHAnalysis2adjust.getInstance()
                                .trackEvent(mActivity,adjustObj.getString(eventName),eventValue);
                    }catch (Exception e){
                        Log.d("adjust not find");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like trackAdjust but uses the "firebase" section, so one event can reach both channels
     * under different names.
     */
    private void trackFirebase(String eventName, Map<String, Object> eventValue){
        if(getConfig()!=null && getConfig().has("firebase")){
            try {
                JSONObject firebaseObj = getConfig().getJSONObject("firebase");
                Log.d(firebaseObj.toString());
                if(firebaseObj.has(eventName)){
                    Log.d(firebaseObj.getString(eventName));
                    try {
                        DHAnalysis2firebase.getInstance()
                                .trackEvent(mActivity, firebaseObj.getString(eventName), eventValue);
                    }catch (Exception e){
                        Log.d("firebase not find");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
