package com.renberex.jialulu.game.console;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Console commands that act as the user on the web page in the newest showing dialog (web views
 * load and run nothing under Robolectric; GameConsole hands "!link" and "!js" lines here):
 *   !link ID     taps the page's link with that id: reads the page the web view loaded and hands
 *                the link's address to the web view's client, as a tap does
 *   !js METHOD   the page calls METHOD() of its CDLAndroid bridge (e.g. webClose, onBack)
 */
public class WebCommands {

    static void run(List<String> words) throws Exception {
        WebView web = PageCommands.pageOnScreen();
        if (web == null) throw new IllegalArgumentException("no web page on screen");
        if (words.get(0).equals("!js")) {
            Object bridge = shadowOf(web).getJavascriptInterface("CDLAndroid");
            bridge.getClass().getMethod(words.get(1)).invoke(bridge);
            return;
        }
        String page = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = Pattern.compile("id=\"" + words.get(1) + "\" href=\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!link.find()) throw new IllegalArgumentException("no link " + words.get(1) + " on the page");
            String url = new URL(new URL(page), link.group(1)).toString();
            System.out.println("link: " + url);
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        }
    }
}
