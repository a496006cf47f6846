/*
 * Sends analytics events when a login or bind starts. Each method maps the channel name to a fixed
 * event id, then logs it through DHLogger with code "401", a short message, the platform's unique
 * id and the channel name. A channel with no mapping only writes an error to the Android log and
 * sends no event. A switch on a String throws on null, so callers must pass a non-null channel.
 */
package com.dh.platform.channel.dhunion.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.DHPlatform;

public class UploadLogUtils {
    public static void uploadLoginStart(String channel){
        // The unique id is read before the channel is checked, so it is fetched even when no event
        // is sent.
        String id = DHPlatform.getLoginUniqueId();
        String eventID = "";
        // Six channels have login events; any other name leaves eventID empty.
        switch (channel){
            case "naver":
                eventID = "430022::SDK_CLIENT_LOGIN_NAVER";
                break;
            case "google":
                eventID = "430004::SDK_CLIENT_LOGIN_GOOGLE";
                break;
            case "facebook":
                eventID = "430003::SDK_CLIENT_LOGIN_FACEBOOK";
                break;
            case "guest":
                eventID = "430005::SDK_CLIENT_LOGIN_GUEST";
                break;
            case "esoul":
                eventID = "430023::SDK_CLIENT_LOGIN_ESOUL";
                break;
            case "jcode":
                eventID = "430024::SDK_CLIENT_LOGIN_JCODE";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(eventID)) {
            Log.e("DHUnion", "UploadLogUtils 未找到登录方式 " + channel);
            return;
        }
        // Login events carry sdk_login_unique_id, while bind events carry sdk_bind_unique_id from
        // getBindUniqueId.
        DHLogger.d(eventID, "401", DHLogJson.Json()
                .log("login click")
                .data("sdk_login_unique_id",id)
                .data("channel_type",channel)
                .toJson());
    }

    public static void uploadBindStart(String channel){
        String id = DHPlatform.getBindUniqueId();
        String eventID = "";
        // Only facebook and google have bind events. Every other channel, including "guest" and
        // "renberex", takes the early return.
        switch (channel){
            case "facebook":
                eventID = "430014::SDK_CLIENT_BIND_FACEBOOK";
                break;
            case "google":
                eventID = "430015::SDK_CLIENT_BIND_GOOGLE";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(eventID)) {
            Log.e("DHUnion", "UploadLogUtils 未找到绑定方式 " + channel);
            return;
        }
        DHLogger.d(eventID, "401", DHLogJson.Json()
                .log("bind click")
                .data("sdk_bind_unique_id",id)
                .data("channel_type",channel)
                .toJson());
    }
}
