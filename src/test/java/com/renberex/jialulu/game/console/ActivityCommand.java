package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * "!activity" (GameConsole hands it here): Robolectric only records the activities the app starts;
 * this starts the last one and prints it, with the page its WebView loads, fetched as the browser
 * would (GET from the server stand-in). "!activity CLASS" starts that activity as the home screen
 * would (e.g. com.dh.play.assetspack.ui.AssetsPackActivity, which then starts the game).
 */
public class ActivityCommand {
    /** The activity started last, whose page !link, !js and !page act on when no dialog shows one. */
    static Activity shown;

    static void run(Activity activity, List<String> words) throws Exception {
        Intent intent = words.size() > 1 ? new Intent(activity, Class.forName(words.get(1))) : shadowOf(activity).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            System.out.println("activity: none started");
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(type, intent).setup().get();
        WebView web = find(shown.getWindow().getDecorView());
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        System.out.println("activity: " + type.getName() + (url == null ? "" : " page " + url));
        if (url != null) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            System.out.println("activity: " + url + " -> " + c.getResponseCode() + " " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
        }
    }

    /** The first WebView in v's tree, or null. */
    static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView web = find(((ViewGroup) v).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }
}
