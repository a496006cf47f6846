/*
 * Every init rechecks the config, but the channel is loaded only on the first success and then
 * kept, so a changed dh_pushName has no effect once a channel is cached. The other methods forward
 * to the cached channel and do nothing while it is null, so before a successful init setTags and
 * setAlias never call their callback.
 */
package com.dh.push;

import android.app.Activity;
import android.content.Context;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHTextUtils;

import java.util.ArrayList;

/**
 * The push slot (6): hands each call on to the channel named by dh_pushName, e.g. "firebase" is
 * com.dh.push.channel.firebase.DHPush2firebase. Until init has loaded it, calls do nothing.
 */
public class DHPush extends DHBasePush {

    private static DHPush instance = new DHPush();
    private DHBasePush channel = null;

    private DHPush() {
    }

    public static DHPush getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
        String name = config.DATA.getString("dh_pushName");
        // A config that is not initialised or an empty dh_pushName fails before any lookup;
        // dhsdkCallback is called directly on these paths, so it must not be null.
        if (!config.isInit() || DHTextUtils.isEmpty(name)) {
            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "init params fail");
            return;
        }
        if (channel == null) {
            // The class name is built from the push name, e.g. "abc" gives
            // com.dh.push.channel.abc.DHPush2abc.
            Object push = DHHookUtils.getClassSingleton("com.dh.push.channel." + name + ".DHPush2" + name);
            // A missing class, or one that is not a DHBasePush, leaves channel null, so the next
            // init tries the lookup again.
            channel = push instanceof DHBasePush ? (DHBasePush) push : null;
        }
        if (channel == null) {
            dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_FAIL, "operation fail");
            return;
        }
        channel.init(activity, dhsdkCallback);
    }

    @Override
    public void startPush(Context context) {
        if (channel != null) channel.startPush(context);
    }

    @Override
    public void closePush(Context context) {
        if (channel != null) channel.closePush(context);
    }

    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback) {
        if (channel != null) channel.setTags(context, tags, dhsdkCallback);
    }

    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        if (channel != null) channel.delTags(context, tags);
    }

    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback) {
        if (channel != null) channel.setAlias(context, alias, dhsdkCallback);
    }

    @Override
    public void delAlias(Context context, String alias) {
        if (channel != null) channel.delAlias(context, alias);
    }
}
