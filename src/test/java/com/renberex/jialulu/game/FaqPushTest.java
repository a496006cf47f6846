/*
 * Checks the FAQ and notice web dialogs and the push setup that MainActivity performs at startup.
 * The FAQ tests open the page through MyReflex, take the WebView that PageCommands reports on
 * screen, and call its CDLAndroid JsBridge directly as the page's script would. The notice test
 * compares the loaded URL with the answer to an exec call, and the push test reads the token
 * copied into the cache and Adjust and subscribes to topics. ServerStandIn is started once for the
 * class and serves the loaded pages.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.dh.DHSDKHelper;
import com.dh.faq.web.FaqWebDialog;
import com.dh.faq.web.JsBridge;
import com.dh.framework.manager.CacheManager;
import com.dh.push.DHBasePush;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renberex.jialulu.game.console.PageCommands;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FaqPushTest {
    /**
     * Callback results as code,result,data strings.
     */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        ServerStandIn.start();
    }

    /**
     * Building runs the activity through create to resume; one idle lets posted startup work
     * finish before a test acts.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static WebView page() {
        // Fails unless the newest dialog is a FaqWebDialog, which hosts both the service and the
        // notice pages.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FaqWebDialog);
        return PageCommands.pageOnScreen();
    }

    @Test
    public void serviceOpensFaqPageWithPlayerDataAndBridge() throws Exception {
        MainActivity activity = start();
        // Level 12, nickname and role go into the page; 12 comes back below as the level query
        // parameter.
        MyReflex.doService(12, "nick", "role1");
        ShadowLooper.idleMainLooper();
        WebView web = page();
        ShadowWebView page = shadowOf(web);
        Uri url = Uri.parse(page.getLastLoadedUrl());
        assertEquals("/faq/index.html", url.getPath());
        assertEquals("12", url.getQueryParameter("level"));
        // Fetches the loaded URL over HTTP to check that the player data appears in the page text.
        String html = new String(new URL(url.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Player nick, level 12, role role1"));

        // The page reaches native code through the bridge registered under the name CDLAndroid.
        JsBridge bridge = (JsBridge) page.getJavascriptInterface("CDLAndroid");
        assertEquals("1001", new JSONObject(bridge.getAppConfig()).getString("appid"));
        // findSigninInfo hands back what is cached under loginResult, unchanged.
        CacheManager.put("loginResult", "{\"accountid\":\"7\"}");
        assertEquals("{\"accountid\":\"7\"}", bridge.findSigninInfo());

        // the page's file input opens the gallery; the picked photo comes back through onActivityResult
        List<Uri> picked = new ArrayList<>();
        ValueCallback<Uri[]> input = uris -> picked.add(uris[0]);
        page.getWebChromeClient().onShowFileChooser(web, input, null);
        // The file chooser starts a pick activity for result instead of answering directly.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // The result is routed from the activity back to the page's callback, which recorded the
        // picked uri.
        assertEquals("[content://media/7]", picked.toString());

        bridge.webClose();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backInPageGoesBackThenCloses() {
        start();
        MyReflex.doService(1, "a", "b");
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(page());
        JsBridge bridge = (JsBridge) page.getJavascriptInterface("CDLAndroid");
        // With history, onBack goes back one page and leaves the dialog open; without history, it
        // dismisses the dialog.
        page.setCanGoBack(true);
        bridge.onBack();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.setCanGoBack(false);
        bridge.onBack();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noticeOpensNoticePageAndAnswersOk() {
        MainActivity activity = start();
        MyReflex.showDHNotice();
        ShadowLooper.idleMainLooper();
        // The notice page is loaded from the local server on port 18080.
        assertEquals("http://127.0.0.1:18080/notice/index.html", shadowOf(page()).getLastLoadedUrl());

        // exec with event_type notice answers request 33 with code 0 and the notice URL as data,
        // with no idle needed first.
        DHSDKHelper.getInstance().exec(activity, "{\"plugin_type\":\"notice\",\"unionsdk_type\":\"faq\",\"event_type\":\"notice\"}",
                (code, result, data) -> results.add(code + "," + result + "," + data));
        assertEquals("[33,0,http://127.0.0.1:18080/notice/index.html]", results.toString());
    }

    @Test
    public void pushInitStoresTokenAndAliasSubscribes() {
        MainActivity activity = start();
        // Startup must have copied the messaging token both to the cache under
        // firebase_messaging_token and to Adjust.
        String token = FirebaseMessaging.getInstance().token;
        assertEquals(token, CacheManager.getString("firebase_messaging_token"));
        assertEquals(token, Adjust.pushToken);

        DHBasePush push = (DHBasePush) DHSDKHelper.getInstance().getPush();
        push.setAlias(activity, "news", (code, result, data) -> results.add(code + "," + result + "," + data));
        // A topic with a space fails: request 7 reports success for news and failure for it, and
        // news ends up among the subscribed topics.
        push.setAlias(activity, "bad topic", (code, result, data) -> results.add(code + "," + result + "," + data));
        // Both alias callbacks have run once the main looper is idle.
        ShadowLooper.idleMainLooper();
        assertEquals("[7,0,subscribeToTopic news success, 7,1,subscribeToTopic bad topic failed]", results.toString());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
    }
}
