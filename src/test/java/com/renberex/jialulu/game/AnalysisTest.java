/*
 * Checks that analytics calls reach their services: MyReflex.buttonTrack and funnelTrack and
 * DHAnalysis trackEvent are expected to land in Adjust.events, FirebaseAnalytics.events and the
 * /log/track or /log/error requests ServerStandIn records. setUp empties both event lists and
 * builds MainActivity, whose setup runs the SDK init that picks the analysis channel. Tests read
 * static fields of Adjust and FirebaseAnalytics directly, and request polls ServerStandIn.seen for
 * a body holding given parts. Tests that change the config Bundle put the old values back so later
 * tests see the manifest setup.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.dh.DHSDKHelper;
import com.dh.analysis.DHAnalysis;
import com.dh.framework.DHFramework;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * Kept so a test can move the activity on through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @Before
    public void setUp() {
        // Emptied before the activity is built, so every test, and the second setUp inside one,
        // reads its events from index 0.
        Adjust.events.clear();
        FirebaseAnalytics.events.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work that setup posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The first request the server stand-in saw on the path whose body holds every part, waiting up to 5 s. */
    private static String request(String path, String... parts) throws InterruptedException {
        // 100 rounds of 50 ms; each round rescans every recorded request, and null means none
        // matched within about 5 s.
        for (int i = 0; i < 100; i++) {
            for (ServerStandIn.Request r : ServerStandIn.seen) {
                boolean all = r.path.equals(path);
                for (String p : parts) all &= r.body.contains(p);
                if (all) return r.body;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void buttonTrackSendsTrackRecordWithBaseInfo() throws Exception {
        MyReflex.buttonTrack("{\"button_id\":\"b-7\",\"button_type\":\"match\",\"page_id\":\"p-3\"}");
        ShadowLooper.idleMainLooper();
        String body = request("/log/track", "\"button_id\":\"b-7\"");
        // String.valueOf keeps a null body printable as the failure message.
        assertTrue(String.valueOf(body), body != null && body.contains("\"page_id\":\"p-3\"")
                && body.contains("\"event_id\":\"button\"") && body.contains("\"pkg_name\":\"com.renberex.jialulu.game\""));
    }

    @Test
    public void funnelTrackMapsToAdjustAndFirebaseAndLogs() throws Exception {
        MyReflex.funnelTrack("{\"eventId\":\"110001::GAME_CLIENT_SDK_ACTIVATE\",\"logLv\":\"d\",\"log\":\"activated\"}");
        ShadowLooper.idleMainLooper();
        // The funnel id maps to Adjust token actv01 and to a Firebase event named by the
        // lower-cased part after "::".
        assertEquals("actv01", Adjust.events.get(0).eventToken);
        assertEquals("game_client_sdk_activate {key=value, log=activated, log_level=d, track_platform=log}",
                FirebaseAnalytics.events.get(0));
        assertTrue(request("/log/error", "\"event_id\":\"110001::GAME_CLIENT_SDK_ACTIVATE\"", "\"key\":\"value\"") != null);

        // an id without "::" and an unmapped one reach neither service
        MyReflex.funnelTrack("{\"eventId\":\"GAME_CLIENT_X\",\"logLv\":\"e\",\"log\":\"x\"}");
        MyReflex.funnelTrack("{\"eventId\":\"999999::NOT_MAPPED\",\"logLv\":\"d\",\"log\":\"y\"}");
        ShadowLooper.idleMainLooper();
        // Each list still holds only the event from the first step.
        assertEquals(1, Adjust.events.size());
        assertEquals(1, FirebaseAnalytics.events.size());
    }

    @Test
    public void sdkPayBecomesAdjustRevenueEvent() {
        Map<String, Object> pay = new HashMap<>();
        // Worked example: revenue 499 becomes 4.99 on the Adjust event, that is divided by 100,
        // while currency and orderId pass through unchanged.
        pay.put("revenue", 499);
        pay.put("currency", "EUR");
        pay.put("orderId", "GPA.12-34");
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
        AdjustEvent event = Adjust.events.get(0);
        assertEquals("pay001", event.eventToken);
        assertEquals(4.99, event.revenue, 1e-9);
        assertEquals("EUR", event.currency);
        assertEquals("GPA.12-34", event.orderId);

        // a config without dh_eventName still tracks the revenue
        android.os.Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        String token = data.getString("dh_eventName");
        // The event name is removed and put back in the finally, so later tests still find it.
        data.remove("dh_eventName");
        try {
            DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
        } finally {
            data.putString("dh_eventName", token);
        }
        // The second event still carries 4.99 without dh_eventName.
        assertEquals(4.99, Adjust.events.get(1).revenue, 1e-9);
    }

    @Test
    public void afterDestroyFunnelStepsReachNoServiceUntilTheNextInit() throws Exception {
        String step = "{\"eventId\":\"110001::GAME_CLIENT_SDK_ACTIVATE\",\"logLv\":\"d\",\"log\":\"x\"}";
        // After the activity is destroyed, a funnel step must add nothing to either list.
        controller.pause().stop().destroy();
        MyReflex.funnelTrack(step);
        ShadowLooper.idleMainLooper();
        assertTrue(Adjust.events.isEmpty() && FirebaseAnalytics.events.isEmpty());

        // setUp clears the lists and builds a new activity, which inits again; the same step then
        // maps to actv01.
        setUp();
        MyReflex.funnelTrack(step);
        ShadowLooper.idleMainLooper();
        assertEquals("actv01", Adjust.events.get(0).eventToken);
    }

    @Test
    public void eachConfiguredChannelStartsAndUnknownFails() throws Exception {
        // The cached channel is cleared by reflection before each init, so init picks the channel
        // anew from dh_analysisName.
        Field cached = DHAnalysis.class.getDeclaredField("channel");
        cached.setAccessible(true);
        android.os.Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        // Configures the "variable" channel to use the log channel's class.
        data.putString("dh_analysis_variable_channel", "log");
        data.putString("dh_analysis_variable_classname", "DHAnalysis2log");
        List<String> answers = new ArrayList<>();
        for (String name : new String[] {"log", "firebase", "variable", "renberex", "nothere"}) {
            data.putString("dh_analysisName", name);
            cached.set(DHAnalysis.getInstance(), null);
            // Each answer records channel name, result code and message; 0 comes with "operation
            // ok", 1 with "operation fail".
            DHAnalysis.getInstance().init(activity, (request, result, msg) -> answers.add(name + " " + result + " " + msg));
        }
        // Restores adjust and clears the cache so the next init, in later tests, starts Adjust
        // again.
        data.putString("dh_analysisName", "adjust");
        cached.set(DHAnalysis.getInstance(), null);
        assertEquals("[log 0 operation ok, firebase 0 operation ok, variable 0 operation ok, renberex 0 operation ok, "
                + "nothere 1 operation fail]", answers.toString());
    }

    @Test
    public void adjustStartsFromManifestInSandboxAndFollowsResumePause() {
        // The config Adjust started with comes from the manifest: app token, sandbox environment
        // and verbose log level, and a toast about the sandbox is shown.
        AdjustConfig config = Adjust.config;
        assertEquals("jialulutoken", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        assertEquals(LogLevel.VERBOSE, config.logLevel);
        assertTrue(ShadowToast.showedToast("当前Adjust使用沙盒环境"));
        assertTrue(Adjust.resumed);
        // Adjust follows the activity's lifecycle: resumed after setup, no longer after pause.
        controller.pause();
        assertFalse(Adjust.resumed);
    }
}
