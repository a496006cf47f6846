package com.dh.push;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.push.IDHPush;

import java.util.ArrayList;

/**
 * A push plugin: the facade DHPush and its channels com.dh.push.channel.<name>.DHPush2<name>.
 * Results of setTags and setAlias come with request code 7.
 */
public abstract class DHBasePush implements IDHPush {

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
    }

    public abstract void startPush(Context context);

    public abstract void closePush(Context context);

    public abstract void setTags(Context context, ArrayList<String> tags, IDHSDKCallback dhsdkCallback);

    public abstract void delTags(Context context, ArrayList<String> tags);

    public abstract void setAlias(Context context, String alias, IDHSDKCallback dhsdkCallback);

    public abstract void delAlias(Context context, String alias);
}
