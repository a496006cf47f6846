package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.manager.PluginsManager;
import com.facebook.login.LoginManager;

import java.util.List;

/**
 * Console commands for the Facebook stand-in (GameConsole hands "!facebook" lines here):
 *   !facebook app            installs the Facebook app (com.facebook.katana) on the device
 *   !facebook answer A       the login screen's next answer: ok, cancel, or an error text
 *   !facebook user ID        the Facebook person who signs in (see the stand-in's GraphRequest)
 *   !facebook friends JSON   the friends query, {limit, before, after}, through the platform's exec path
 */
public class FacebookCommands {

    static void run(Activity activity, List<String> words) {
        switch (words.get(1)) {
            case "app":
                PackageInfo info = new PackageInfo();
                info.packageName = "com.facebook.katana";
                shadowOf(activity.getPackageManager()).installPackage(info);
                break;
            case "answer":
                LoginManager.answer = words.get(2);
                break;
            case "user":
                LoginManager.user = words.get(2);
                break;
            default:
                String params = words.get(2).replaceFirst("\\{", "{\"plugin_type\":\"facebook\",\"unionsdk_type\":\"platform\",");
                PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", params, false, null, new IDHUnionSDKCallback() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("friends onSuccess: " + result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, int errorCode, String msg) {
                        System.out.println("friends onFailure: " + errorCode + " " + msg);
                    }
                });
        }
    }
}
