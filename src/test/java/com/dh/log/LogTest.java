package com.dh.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.log.base.util.DHUtils;
import com.dh.log.server.DHGameServerHandler;
import com.dh.log.server.DHServerHandler;
import com.dh.server.DHUrl;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import standin.LogRoutes;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
    }

    /** Waits until both threads of the log executor have finished what was posted before. */
    private static void drain() throws Exception {
        // Three parties are the two posted tasks plus this thread. The barrier trips only once
        // both executor threads are each parked inside one of these tasks, which they reach only
        // after working off everything queued before them.
        CyclicBarrier all = new CyclicBarrier(3);
        for (int i = 0; i < 2; i++) {
            DHExecutorManager.post(() -> {
                try {
                    // A broken or interrupted barrier just lets the executor thread go; any
                    // failure shows up on the test thread's own await instead.
                    all.await();
                } catch (Exception ignored) {
                }
            });
        }
        // Bounded wait: if the executor never reaches the barrier, this throws a TimeoutException
        // after 30 seconds and fails the test rather than hanging it.
        all.await(30, TimeUnit.SECONDS);
    }

    /**
     * Returns the first collected record on this route whose event_id matches, or null; records
     * without event_id read as an empty string through optString and so never match a non-empty
     * id.
     */
    private static JSONObject received(String path, String eventId) {
        for (JSONObject r : LogRoutes.records(path)) {
            if (eventId.equals(r.optString("event_id"))) return r;
        }
        return null;
    }

    private static void startApp() throws Exception {
        // setup() runs the activity through create, start and resume. Main-looper work posted
        // during launch is idled first, so anything it hands to the executor is queued before
        // drain() waits.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        drain();
    }

    @Test
    public void funnelStepsOfTheGameAndTheStartArriveAs401Records() throws Exception {
        startApp();
        // The log text carries a JSON-escaped newline; the assertion below shows it stripped from
        // the uploaded record, so "boss\nfight" arrives as "bossfight".
        MyReflex.funnelTrack("{\"eventId\":\"110100::GAME_X\",\"logLv\":\"e\",\"log\":\"boss\\nfight\"}");
        drain();

        JSONObject r = received("/log/error", "110100::GAME_X");
        assertNotNull(r);
        assertEquals("e", r.getString("log_level"));
        assertEquals("bossfight", r.getString("log"));
        assertEquals("debug", r.getString("log_type"));
        assertEquals("android", r.getString("dev_os"));
        assertEquals("2.81", r.getString("sdk_ver"));
        // The launch step is never logged by this test; starting the app alone must have produced
        // it, at level "d".
        assertEquals("d", received("/log/error", "110000::GAME_CLIENT_LAUNCH").getString("log_level"));
    }

    @Test
    public void stepsLoggedWhileTheServerIsDownAreSentAfterTheNextUpload() throws Exception {
        startApp();
        // With the server down, this step's upload fails; the assertion below shows that
        // restarting the server does not by itself resend it.
        ServerStandIn.stop();
        MyReflex.funnelTrack("{\"eventId\":\"110101::GAME_OFFLINE\",\"logLv\":\"d\",\"log\":\"kept\"}");
        drain();
        ServerStandIn.start();
        assertEquals(null, received("/log/error", "110101::GAME_OFFLINE"));

        // The next successful upload carries the earlier unsent record along with it, so both
        // event ids are found afterwards.
        MyReflex.funnelTrack("{\"eventId\":\"110102::GAME_ONLINE\",\"logLv\":\"d\",\"log\":\"sent\"}");
        drain();
        assertNotNull(received("/log/error", "110102::GAME_ONLINE"));
        assertEquals("kept", received("/log/error", "110101::GAME_OFFLINE").getString("log"));
    }

    @Test
    public void trackAgentFetchesItsConfigAndSendsEventsAs101Records() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One-element array so the init callback lambda can hand the entity back to the test.
        DHTrackAgent.DHTrackEntity[] entity = new DHTrackAgent.DHTrackEntity[1];
        // a login before the init is sent once the init is done
        DHTrackAgent.getInstance().login("{\"account_id\":\"a0\"}");
        DHTrackAgent.getInstance().init(context, e -> entity[0] = e);
        // The executor is drained first and the main looper idled after it, so the init callback
        // posted back to the main thread has run before entity[0] is read.
        drain();
        ShadowLooper.idleMainLooper();
        assertNotNull(entity[0]);
        assertEquals(32, entity[0].getSessionId().length());
        // The config request must reach the /log/config route carrying the product_id header with
        // this value.
        assertTrue(ServerStandIn.seen.stream().anyMatch(q -> q.path.equals("/log/config") && "1001".equals(q.headers.get("product_id"))));

        DHTrackAgent.getInstance().event("level_up", "{\"level\":\"3\"}");
        DHTrackAgent.getInstance().login("{\"account_id\":\"a1\"}");
        DHTrackAgent.getInstance().pay("{\"amount\":\"0.99\"}");
        drain();
        JSONObject start = received(LogRoutes.TRACK, "appstart");
        assertEquals("1", start.getString("start_type"));
        // The start record's dev_uuid must match the one the init callback reported, tying the
        // appstart event to the same device identity.
        assertEquals(entity[0].getDevUuid(), start.getString("dev_uuid"));
        assertEquals("android", start.getString("dev_os"));
        assertEquals("3", received(LogRoutes.TRACK, "level_up").getString("level"));
        // The a0 login, made before init, is the one logged as account_login; the a1 login only
        // has to appear as the account_id on some track record.
        assertEquals("a0", received(LogRoutes.TRACK, "account_login").getString("account_id"));
        assertTrue(LogRoutes.records(LogRoutes.TRACK).stream().anyMatch(r -> r.optString("account_id").equals("a1")));
        assertEquals("0.99", received(LogRoutes.TRACK, "pay").getString("amount"));
    }

    @Test
    public void serverHandlersUploadTheirDebugAndAuditForms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The upload URL comes from the "logUrl" key, with null as the fallback.
        String url = DHUrl.queryUrl(context, "logUrl", null);
        // Both handlers are registered on one logger, and server_id is added as an extra field
        // that shows up in the records they upload.
        DHLogInit.builder().context(context).register(new DHServerHandler()).register(new DHGameServerHandler())
                .url(url).put("server_id", "s1").build();
        DHLogger.log("300100::SERVER_X", DHServerHandler.TAG, "{\"log\":\"disk full\"}");
        DHLogger.log("login", DHGameServerHandler.TAG, "{\"op_type\":\"" + DHGameServerHandler.OpType.LOGIN + "\"}");

        JSONObject debug = received("/log/error", "300100::SERVER_X");
        // The debug form sends the log field in the encoded form asserted here, not as the raw
        // text, and fills subevent_id with "0" when none is given.
        assertEquals("ZGlzayBmdWxs", debug.getString("log"));
        assertEquals("0", debug.getString("subevent_id"));
        assertEquals("s1", debug.getString("server_id"));
        // The audit record is picked out by its op_type field; it carries no event_id at all.
        JSONObject audit = LogRoutes.records("/log/error").stream().filter(r -> r.has("op_type")).findFirst().get();
        assertEquals("auditlog", audit.getString("log_type"));
        assertEquals("java", audit.getString("sdk_type"));
        assertFalse(audit.has("event_id"));
    }

    @Test
    public void anUploadThatGoesOnToTheSpareHostAnswersOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = DHUrl.queryUrl(context, "logUrl", null);
        String host = new URL(url).getHost();
        CacheManager.put("sparehosts", new JSONObject().put("log-primary.invalid", host).toString());
        List<String> answers = new ArrayList<>();
        DHUtils.syncPost(context, url.replace(host, "log-primary.invalid"), "[{\"event_id\":\"spare\"}]",
                new DHHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        answers.add("success");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        answers.add("failure");
                    }
                });
        // syncPost has returned and called back exactly once, with a success from the spare host
        // and no failure for the unreachable primary first.
        assertEquals("[success]", answers.toString());
        assertNotNull(received("/log/error", "spare"));

        // two hosts that are each other's spare, neither answering: one failure
        CacheManager.put("sparehosts", "{\"127.0.0.2\":\"127.0.0.3\",\"127.0.0.3\":\"127.0.0.2\"}");
        // With each host naming the other as its spare, the retry must stop instead of bouncing
        // between them; only onFailure is supplied, since success is not expected.
        DHUtils.syncPost(context, url.replace(host, "127.0.0.2"), "[{\"event_id\":\"lost\"}]",
                new DHHttpCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        answers.add("failure");
                    }
                });
        // Clears the spare-host map so later uploads are not redirected.
        CacheManager.put("sparehosts", "");
        assertEquals("[success, failure]", answers.toString());
    }

    @Test
    public void aTruncatedLineInTheSpoolLosesNoLaterRecordAndRecordsKeepTheirSessionAndTime() throws Exception {
        File spool = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spool.log");
        // The middle line is cut off mid-object; reading must skip it and still return the line
        // after it.
        Files.write(spool.toPath(), "{\"n\":1}\n{\"n\":\n{\"n\":3}\n".getBytes());
        assertEquals("[{\"n\":1}, {\"n\":3}]", DHUtils.readFile(spool).toString());
        Files.write(spool.toPath(), "[1]\n[2\n[3]\n".getBytes());
        // The path-string overload reads JSON arrays the same way, dropping the unterminated "[2"
        // line.
        assertEquals("[[1], [3]]", DHUtils.readFile(spool.getPath()).toString());

        // 1000000000000 ms is 2001-09-09 01:46:40 UTC. Across real time-zone offsets the local
        // date is the 8th or the 9th, so the colon-separated prefix "2001:09:0" holds in any zone.
        assertTrue(DHUtils.formatDate(1000000000000L).startsWith("2001:09:0"));
        DHLogBaseInfo info = new DHLogBaseInfo(RuntimeEnvironment.getApplication());
        // Two separately built base-info objects report the same session_id, so the session is not
        // regenerated per instance.
        assertEquals(info.valueFromTag("session_id"), new DHLogBaseInfo(RuntimeEnvironment.getApplication()).valueFromTag("session_id"));
    }
}
