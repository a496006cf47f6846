/*
 * Firebase Cloud Messaging channel for the SDK's push interface, kept as one shared instance. init
 * fetches the FCM registration token asynchronously and reports init success to its callback at
 * once. When the fetch succeeds, the token is cached under "firebase_messaging_token", passed to
 * Adjust if that library is present, and logged. setAlias and delAlias subscribe to and
 * unsubscribe from an FCM topic named by the alias. The tag, start and close methods only log and
 * record the context.
 */
package com.dh.push.channel.firebase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.push.DHBasePush;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class DHPush2firebase extends DHBasePush {

    /**
     * Built when the class loads, and the private constructor keeps every caller on this one
     * object, so the fields below are shared by all of them.
     */
    private static DHPush2firebase instance = new DHPush2firebase();
    /**
     * Both fields are overwritten by whichever method ran last, so they hold only the latest
     * caller's callback and context.
     */
    private IDHSDKCallback mDhsdkCallback;
    private Context mContext;


    private DHPush2firebase() {

    }

    public static DHPush2firebase getInstance() {
        return instance;
    }


    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {
        Log.d("firebase message init");
        mContext = activity.getApplicationContext();
        mDhsdkCallback = dhsdkCallback;

        DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng");

        // The token arrives asynchronously, and the listener below runs when the task completes,
        // which may be after init has returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the token is neither cached nor handed to Adjust, and the
                        // caller is not told. The error is only logged, including a DHLogger event
                        // with code 401.
                        if (!task.isSuccessful()) {
                            Log.w("Fetching FCM registration token failed:" + task.getException());
                            DHLogger.e("000000::SDK_FIREBASE_PUSH_INIT_FAILED", "401", DHLogJson.Json().log("Fetching FCM registration token failed:" + task.getException()).toJson());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        CacheManager.put("firebase_messaging_token", token);


                        Log.d("FirebaseMessaging token : " + token);

                        // Adjust is optional. If its classes are not packaged, the call throws
                        // NoClassDefFoundError, which is caught so the token stays cached and the
                        // success event is still logged.
                        try {
                            Adjust.setPushToken(token, activity);
                            Log.d("Adjust setPushToken :" + token);
                        } catch (NoClassDefFoundError e) {
                            Log.d("未接入 Adjust , setPushToken 失败 , 忽略");
                        }
                        DHLogger.e("000000::SDK_FIREBASE_PUSH_INIT", "401", DHLogJson.Json().log("FirebaseMessaging token : " + token).toJson());
                    }
                });

        // Runs right after the fetch is started, so RET_OK reaches the caller before the token is
        // known, and even when the fetch later fails.
        dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_OK, "back init ok");
    }

    @Override
    public void startPush(Context context) {
        Log.d("Firebase无此方法");
        mContext = context;
    }

    @Override
    public void closePush(Context context) {
        Log.d("Firebase无此方法");
        mContext = context;
    }

    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback) {
        mDhsdkCallback = dhsdkCallback;
        mContext = context;
        Log.d("Firebase无此方法");
    }

    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        mContext = context;
        Log.d("Firebase无此方法");
    }

    /**
     * The alias is used as the FCM topic name. The result reaches the callback given with this
     * call when the task finishes. The code is 7, with 0 for success and 1 for failure.
     */
    @Override
    public void setAlias(final Context context, final String alias, final IDHSDKCallback dhsdkCallback) {
        mDhsdkCallback = dhsdkCallback;
        mContext = context;
        // The alias is used as the topic name exactly as given. The listener answers the
        // dhsdkCallback parameter it captured, not the shared field, so a later call that replaces
        // mDhsdkCallback cannot redirect this result.
        FirebaseMessaging.getInstance().subscribeToTopic(alias)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Subscribed";
                        if (!task.isSuccessful()) {
                            msg = "Subscribe failed";
                            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_PUSH, DHSDKConst.RET_FAIL, "subscribeToTopic " + alias + " failed");
                        } else {
                            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_PUSH, DHSDKConst.RET_OK, "subscribeToTopic " + alias + " success");
                        }
                        Log.d(msg);

                    }
                });
    }

    @Override
    public void delAlias(Context context, String alias) {
        mContext = context;
        // No callback is taken, so the unsubscribe result is only logged.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(alias)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "unsubscribe";
                        if (!task.isSuccessful()) {
                            msg = "unsubscribe failed";
                        }
                        Log.d(msg);
                    }
                });
    }
}
