/*
 * Reads and writes login-type integers in the private preferences file "uiType1". The last-login
 * type sits under "dhLastLoginType" and is written either as a number or as a channel name mapped
 * to its number through ChannelCodes.ChannelMapping. isLastLoginChannel maps the stored number
 * back to a channel name and compares it with the caller's channel. The sign-in dialog writes
 * after login and reads when choosing button icons.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dh.logsdk.log.Log;
import com.dh.platform.constants.ChannelCodes;

/**
 * 用来存储本地缓存 偏好工具类, 方便函数的统一
 */
public class PreferencesStorageUtil {
    private static final String LOGIN_TYPE = "loginType";
    private static final String LAST_LOGIN_TYPE = "dhLastLoginType";
    private static final String PREFERENCES_NAME = "uiType1";
    private static SharedPreferences sSharedPref = null;

    private static final SharedPreferences getSharedPref(Context context) {
        if (sSharedPref == null) {
            sSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPref;
    }


    /**
     * 登录成功后设置最后登录的渠道，页面更新需要用到它
     */
    public static void setLastLoginType(Context context, int loginType) {
        if (context != null) {
            // A null context makes this a no-op; apply commits the write in the background.
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(LAST_LOGIN_TYPE, loginType);
            editor.apply();
        }

    }

    /**
     * 登录成功后设置最后登录的渠道，页面更新需要用到它
     *
     * @param context         上下文
     * @param loginChannelStr 登录渠道
     */
    public static void setLastLoginType(Context context, String loginChannelStr) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The mapping built with 0 serves only to convert the channel string into its login
            // type.
            ChannelCodes.ChannelMapping loginInfo = new ChannelCodes.ChannelMapping(0);
            int loginType = loginInfo.getLoginTypeByChannel(loginChannelStr);
            editor.putInt(LAST_LOGIN_TYPE, loginType);
            editor.apply();
        }

    }

    /**
     * 获取当前的登录类型
     *
     * @param context 上下文
     */
    public static int getLoginType(Context context) {
        // Reads the "loginType" key, returning 0 when the key is absent.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(LOGIN_TYPE, 0);
    }


    /**
     * 获取上次登录类型
     */
    public static int getLastLoginType(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(LAST_LOGIN_TYPE, 0);
    }


    /**
     * 判断当前的登录渠道是否为最后登录的渠道
     *
     * @param context            环境
     * @param currentLoginChannel 当前登录的渠道
     * @return 当前的登录渠方式是否为最后登录的
     */
    public static boolean isLastLoginChannel(Context context, String currentLoginChannel) {
        // When nothing has been stored, the type is 0, and the channel mapped from it is compared
        // with the argument by equals.
        int lastLoginType = getLastLoginType(context);
        Log.d("上次登录或绑定渠道为："+lastLoginType);

        //通过lastLoginType映射出渠道名
        ChannelCodes.ChannelMapping loginInfo = new ChannelCodes.ChannelMapping(lastLoginType);
        String lastLoginChannelName = loginInfo.getChannel();
        //判断是否是最后登录的渠道
        return lastLoginChannelName.equals(currentLoginChannel);
    }

}
