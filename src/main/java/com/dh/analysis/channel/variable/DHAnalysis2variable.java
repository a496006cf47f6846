/*
 * Forwards init and trackEvent to another analytics channel whose channel name and class name are
 * read from the framework configuration during init. The factory builds that channel, and every
 * later call goes to it. Before init, or when creation fails, calls are only logged.
 */
package com.dh.analysis.channel.variable;

import android.app.Activity;
import android.os.Bundle;

import com.dh.analysis.AnalysisChannel;
import com.dh.analysis.factory.AnalysisChannelFactory;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.Map;

public class DHAnalysis2variable extends AnalysisChannel {

    private static DHAnalysis2variable instance = new DHAnalysis2variable();
    private Activity mActivity;
    private IDHSDKCallback mCallback;


    private DHAnalysis2variable() {

    }

    public static DHAnalysis2variable getInstance() {
        return instance;
    }

    // channel whose implementation class is taken from the configuration
    private AnalysisChannel delegate;
    private String channel = "";
    private String className = "";

    @Override
    public void init(Activity activity,IDHSDKCallback sdkCallback) {
        mActivity = activity;
        mCallback = sdkCallback;
        // Either value may be missing from the config Bundle, and both are passed to the factory
        // unchanged.
        Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        channel = data.getString("dh_analysis_variable_channel");
        className = data.getString("dh_analysis_variable_classname");
        Log.d("variable analysis init channel:"+channel+" , className:"+className);
        delegate = AnalysisChannelFactory.createChannelByClassName(channel,className);
        if(delegate != null){
            // The callback is handed to the delegate, so it is called only if the delegate reports
            // a result; when creation fails it is never called.
            delegate.init(activity, sdkCallback);
        }else{
            Log.e(className+"异常");
        }
    }

    @Override
    public void trackEvent(Activity activity,String eventName, Map<String, Object> eventValue) {
        // Before init, or after the factory returned null, events are dropped and only an error is
        // logged.
        if(delegate != null){
            delegate.trackEvent(activity,eventName,eventValue);
        }else{
            Log.e(className+"异常");
        }
    }
}
