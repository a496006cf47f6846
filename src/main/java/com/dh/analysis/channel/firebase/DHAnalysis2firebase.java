/*
 * Sends analytics events to Firebase Analytics through one shared instance. A static block
 * registers a cache observer, so the instance can be set up from a Context without an explicit
 * init call. init must run before trackEvent, since trackEvent uses the FirebaseAnalytics handle
 * that init stores.
 */
package com.dh.analysis.channel.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dh.DHSDKConst;
import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class DHAnalysis2firebase extends AnalysisChannel {

    private static DHAnalysis2firebase instance = new DHAnalysis2firebase();
    private FirebaseAnalytics analytics;
    private Activity mActivity;

    static {
        // Runs when the class is loaded, so the observer exists before anyone calls getInstance.
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public int initType() {
                return 1001;
            }

            @Override
            public void init(Context context) {
                try {
                    // This path only works when the context is an Activity; any exception,
                    // including a failed cast, is swallowed and the analytics handle stays unset.
                    DHAnalysis2firebase.getInstance().init((Activity)context, null);
                }catch (Exception e){}
            }
        });
    }
    private DHAnalysis2firebase() {

    }

    public static DHAnalysis2firebase getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity,IDHSDKCallback dhsdkCallback) {
        analytics = FirebaseAnalytics.getInstance(activity);
        if(dhsdkCallback!=null){
            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT,DHSDKConst.RET_OK,"operation ok");
        }
    }
    @Override
    public void trackEvent(Activity activity,String eventName, Map<String, Object> eventValue) {
        Log.d("firebase track : " + eventName);
        Bundle params = new Bundle();
        // Every value is turned into a string with String.valueOf, so a null value is sent as the
        // text "null".
        for(String key : eventValue.keySet()){
            Log.d("add : {"+key+":"+eventValue.get(key)+"}");
            params.putString(key,String.valueOf( eventValue.get(key)));
        }
        analytics.logEvent(eventName, params);
    }


}
