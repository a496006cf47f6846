/*
 * Static helpers for the SDK's UI: centred toasts, network-failure messages taken from string
 * resources, view lookup by resource name, and the SDK display language. Toasts go through an
 * Activity's runOnUiThread when the context is an Activity, and otherwise through
 * DHFramework.MAINLOOP_HANDLER, so callers may use them from any thread. The language is kept in
 * DHSPUtils under "dh_language". setSDKLanguage writes it, getSDKLanguage reads it with meta-data
 * fallbacks, and setLanguage applies the result to the application resources' locale.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.framework.constant.DHConst;

import java.util.Locale;

public class DHUIHelper {

    /**
     * Shows the string resource textId centred on screen; a null context shows nothing.
     */
    public static void ShowToast(final Context context, final int textId) {
        if (context != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(context, textId, 3000);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            };

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(run);

            } else {
                DHFramework.MAINLOOP_HANDLER.post(run);
            }
        }
    }

    public static void ShowToast(final Context context, final String msg) {
        if (context != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(context, msg, 1000);
                    try {
                        // Finding the platform "message" TextView and changing its line limit is
                        // best effort: any Throwable is swallowed and the toast is still shown.
                        final View toastView = t.getView();
                        if (toastView != null) {
                            android.content.res.Resources systemResources = Resources.getSystem();
                            final TextView textView = (TextView) toastView.findViewById(systemResources.getIdentifier("message", "id", "android"));
                            if (textView != null) {
                                textView.setMaxLines(636);
                            }
                        }
                    } catch (Throwable e) {

                    }
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            };

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(run);

            } else {
                DHFramework.MAINLOOP_HANDLER.post(run);
            }
        }
    }

    /**
     * Only an error containing "timeout" gets dh_err_connection_timeout; an empty error, "device
     * has no active network" and any other text all show dh_err_no_connection. The result is
     * always true.
     */
    public static boolean showConnectionFailed(Context context, String error) {
        if (DHTextUtils.isEmpty(error)) {
            ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
        } else if (error.contains("timeout"))
            ShowToast(context,
                    DHResourceUtils.getString("dh_err_connection_timeout", context));
        else if (error.contains("device has no active network"))
            ShowToast(context, DHResourceUtils.getString("dh_err_no_connection",
                    context));
        else {
            ShowToast(context, DHResourceUtils.getString("dh_err_no_connection",
                    context));
        }
        return true;
    }

    /**
     * Same check as the two-argument form, with dh_err_no_connection as the message.
     */
    public synchronized static boolean showNetFailed(Context context) {
        return showNetFailed(context, DHResourceUtils.getString("dh_err_no_connection", context));
    }

    /**
     * Shows message and returns true only when context is non-null and DHDeviceUtils reports no
     * connection; otherwise it shows nothing and returns false, so callers can use it as a guard.
     */
    public static boolean showNetFailed(Context context, String message) {
        if (context != null && !DHDeviceUtils.isNetConnected(context)) {
            DHUIHelper.ShowToast(context, message);

            return true;
        }

        return false;
    }

    /**
     * Resolves viewName to an id through DHResourceUtils, then searches parent's subtree for it.
     */
    public static View findViewById(View parent, String viewName, Context context) {
        int viewId = DHResourceUtils.getId(viewName, context);
        return parent.findViewById(viewId);
    }

    public static View findViewById(String viewName, Activity act) {
        int viewId = DHResourceUtils.getId(viewName, act);
        return act.findViewById(viewId);
    }

    /**
     * When meta-data "dh_mode" is 0 the given language is stored; any other mode stores ZH_CH and
     * ignores the argument. A null context writes nothing.
     */
    public static void setSDKLanguage(Context context, DHConst.Language language) {
        if (context != null) {
            int mode = DHMetaDataUtils.getInt(context, "dh_mode");
            if (mode == 0) {
                String languageStr = language.getName();
                DHSPUtils.getInstance(context).setString("dh_language", languageStr);
            } else {
                DHSPUtils.getInstance(context).setString("dh_language", DHConst.Language.ZH_CH.getName());
            }
        }
    }

    /**
     * Resolution order: the stored preference; if it equals the DEFAULT name, the device locale as
     * lower-case "language-country" (en_US gives "en-us"); if nothing is stored, meta-data
     * "dh_language" in mode 0, else ZH_CH's name.
     */
    public static String getSDKLanguage(Context context) {
        String languageStr = DHSPUtils.getInstance(context).getString("dh_language", "");
        if (!TextUtils.isEmpty(languageStr)) {
            if (DHConst.Language.DEFAULT.getName().equals(languageStr)) {
                Locale locale = Locale.getDefault();
                languageStr = (locale.getLanguage().toLowerCase(locale).trim() + "-" + locale.getCountry().toLowerCase(locale).trim());
            }
        } else {
            int mode = DHMetaDataUtils.getInt(context, "dh_mode");
            if (mode == 0) {
                languageStr = DHMetaDataUtils.getString(context, "dh_language");
            } else {
                languageStr = DHConst.Language.ZH_CH.getName();
            }
        }

        return languageStr;
    }

    public static void setLanguage(Context context) {
        if (context != null) {
            String language = getSDKLanguage(context);
            if (!TextUtils.isEmpty(language)) {
                updateLanguage(context, language);

            }
        }
    }

    private static void updateLanguage(Context context, String language) {
        Locale preLocale = context.getResources().getConfiguration().locale;
        // Formatted the same way as getSDKLanguage's locale string, so an unchanged language is
        // detected and no configuration update is made.
        String preLanguage = (preLocale.getLanguage().toLowerCase(Locale.ENGLISH).trim() + "-" + preLocale.getCountry().toLowerCase(Locale.ENGLISH).trim());
        if (!preLanguage.equals(language)) {
            Log.d("DHUnion", "setLanguage:" + language + ", preLanguage:" + preLanguage);
            Locale myLocale = null;
            // "zh-cn" becomes Locale("zh", "CN"), "en-" Locale("en", ""); a string without a dash
            // is treated as a language only.
            if (language.contains("-")) {
                // The -1 limit keeps trailing empty parts, so "en-" still yields a second element
                // for languages[1].
                String[] languages = language.split("-", -1);
                String lan = languages[0];
                String cou = languages[1].toUpperCase(Locale.ENGLISH);
                myLocale = new Locale(lan, cou);
            } else {
                myLocale = new Locale(language);
            }

            // The new locale is written into the application context's Resources; passing null
            // display metrics leaves the current metrics as they are.
            Resources res = context.getApplicationContext().getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;

            res.updateConfiguration(conf, null);
        }
    }
}
