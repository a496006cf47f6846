package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Console commands for what the game script can't reach (GameConsole hands "!page" and "!push"
 * lines here). Robolectric's WebView keeps the loaded URL and the JS bridges but runs no page, so
 * "!page" acts as the page of the web dialog on screen:
 *   !page                        the browser loads the page (GET from the server stand-in)
 *   !page OBJECT METHOD [ARG..]  the page's script calls a bridge method, e.g. !page CDLAndroid getAppConfig
 *   !page pick URI               the page's file input is used and the user picks URI in the gallery
 * "!push METHOD [ARG..]" calls the push slot (DHBasePush) as the game would, e.g. !push setAlias news;
 * a result comes as "push: (code, result, data)".
 */
public class PageCommands {

    static void run(Activity activity, List<String> w) throws Exception {
        if (w.get(0).equals("!push")) {
            push(activity, w.subList(1, w.size()));
            return;
        }
        WebView web = pageOnScreen();
        if (web == null) {
            System.out.println("page: no web page on screen");
            return;
        }
        ShadowWebView page = shadowOf(web);
        if (w.size() == 1) {
            HttpURLConnection c = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
            System.out.println("page: " + page.getLastLoadedUrl() + " -> " + c.getResponseCode() + ", " + c.getInputStream().readAllBytes().length + " bytes");
        } else if (w.get(1).equals("pick")) {
            ValueCallback<Uri[]> input = uris -> System.out.println("page: file input got " + Arrays.toString(uris));
            page.getWebChromeClient().onShowFileChooser(web, input, null);
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            System.out.println("page: gallery opened: " + gallery);
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(w.get(2))));
        } else {
            Object bridge = page.getJavascriptInterface(w.get(1));
            List<String> args = w.subList(3, w.size());
            for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                if (m.getName().equals(w.get(2)) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == args.size()) {
                    Object r = m.invoke(bridge, args.toArray());
                    System.out.println("page: " + w.get(1) + "." + w.get(2) + args + (m.getReturnType() == void.class ? "" : " = " + JSONObject.quote(String.valueOf(r))));
                    return;
                }
            }
            System.out.println("page: no bridge method " + w.get(1) + "." + w.get(2) + " taking " + args.size() + " argument(s)");
        }
    }

    /** The WebView of the newest showing dialog that has one, else of the activity !activity started, or null. */
    public static WebView pageOnScreen() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            WebView web = dialogs.get(i).isShowing() ? ActivityCommand.find(dialogs.get(i).getWindow().getDecorView()) : null;
            if (web != null) return web;
        }
        return ActivityCommand.shown == null ? null : ActivityCommand.find(ActivityCommand.shown.getWindow().getDecorView());
    }

    /** Context, String, ArrayList (the remaining words) and callback parameters, in order. */
    private static void push(Activity activity, List<String> w) throws Exception {
        Object push = DHSDKHelper.getInstance().getPush();
        IDHSDKCallback print = (code, result, data) -> System.out.println("push: (" + code + ", " + result + ", " + data + ")");
        for (Method m : push.getClass().getMethods()) {
            if (!m.getName().equals(w.get(0))) continue;
            Object[] values = new Object[m.getParameterCount()];
            int next = 1;
            for (int i = 0; i < values.length; i++) {
                Class<?> t = m.getParameterTypes()[i];
                values[i] = t == Context.class ? activity : t == IDHSDKCallback.class ? print
                        : t == ArrayList.class ? new ArrayList<>(w.subList(next, w.size())) : w.get(next++);
            }
            m.invoke(push, values);
            return;
        }
        System.out.println("push: " + push.getClass().getName() + " has no " + w.get(0));
    }
}
