/*
 * Checks the network survey run by Tools and the trace that DHHttpUtils starts after a failed
 * request, reading the outcome from the /log/error records LogRoutes keeps. Tests count survey
 * reports before acting, wait for exactly one more and inspect the newest; some also wait until no
 * ping process is left. Hop and Pinger.ContinuousPingTask are driven directly to check reply
 * statistics, and TraceAsyncTask to check that a silent hop cannot hold a trace past its timeout.
 * ServerStandIn is started before each test.
 */
package com.dh.traceping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.traceping.main.Hop;
import com.dh.traceping.main.Pinger;
import com.dh.traceping.main.TraceAsyncTask;
import com.dh.traceping.main.TracerConfig;
import com.renberex.jialulu.game.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.LogRoutes;
import standin.ServerStandIn;

/** MTR: the game's survey, the trace after a failed request, and a host that doesn't resolve. Traces go to loopback only. */
@RunWith(RobolectricTestRunner.class)
public class MtrTest {
    /**
     * Event id that marks a survey report among the other error records.
     */
    private static final String MTR = "000000::SDK_CLIENT_MTR";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int reports() {
        return (int) LogRoutes.records("/log/error").stream().filter(r -> MTR.equals(r.optString("event_id"))).count();
    }

    private static String lastReport() {
        List<JSONObject> all = LogRoutes.records("/log/error");
        // Walks back from the newest record; callers use it only after reports() has grown, so a
        // match exists.
        for (int i = all.size() - 1; ; i--) if (MTR.equals(all.get(i).optString("event_id"))) return all.get(i).optString("log");
    }

    private static long pings() {
        // Counts ping processes running as children of this JVM, matched by command path.
        return ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").endsWith("/ping")).count();
    }

    /** Runs the main looper (the trace's end is posted there) until the condition holds. */
    private static void await(BooleanSupplier done, int seconds) throws Exception {
        // seconds times 10 rounds of 100 ms, idling the main looper each round.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void surveyReportsHttpChecksAndHopsAndEndsItsPings() throws Exception {
        int before = reports();
        // as DHPlatform2tools hands "mtr" on: the game's activity, appid, areaid, uid, host
        Tools.getSingleton().setTraceTime(2);
        Tools.getSingleton().init(activity, "", "7", "u7", "127.0.0.1");
        await(() -> reports() == before + 1, 30);
        String log = lastReport();
        // The report holds a URL check for the host and, for the https favicon address, a network
        // error with code -1.
        assertTrue(log, log.contains("|检测Url|127.0.0.1|") && log.contains("|https://127.0.0.1/favicon.ico|127.0.0.1|网络异常 code:-1|"));
        assertTrue(log, log.contains("1|127.0.0.1|"));
        // Statistics of hops without replies must still print as numbers, never NaN.
        assertFalse(log, log.contains("NaN"));
        // A survey's ping processes must all end once it has reported.
        await(() -> pings() == 0, 10);
    }

    @Test
    public void anIpv6HostIsTracedToItsHop() throws Exception {
        int before = reports();
        Tools.getSingleton().init(activity, "", "7", "u7", "::1", 1);
        await(() -> reports() == before + 1, 30);
        String log = lastReport();
        assertTrue(log, log.contains("|1|0|0|0|0|0|0|0|1|"));
        await(() -> pings() == 0, 10);
    }

    @Test
    public void repliesAMillisecondApartGiveTheirStdDev() {
        // Worked example: replies of 10 ms and 11 ms give min 10.00, mean 10.50, max 11.00 and a
        // standard deviation of 0.50, since each lies 0.5 ms from the mean.
        Hop hop = new Hop(1, InetAddress.getLoopbackAddress(), Hop.ICMP_RESPONSE.HIT);
        TracerConfig config = new TracerConfig(hop.getInetAddress(), null, 1f, 0, 0, 0, 56, false, "", "");
        // responseIp is set in an instance initializer before process runs, so each processed hop
        // counts as a reply from that address.
        Pinger.ContinuousPingTask replies = new Pinger.ContinuousPingTask(new Pinger(config), hop) {{ responseIp = "127.0.0.1"; }};
        for (int seq = 1; seq <= 2; seq++) {
            hop.setSentCount(seq);
            hop.setOldCurrent(hop.getCurrentTime());
            hop.setCurrentTime(9 + seq); // 10 ms, then 11 ms
            replies.process(hop);
        }
        assertTrue(hop.getTotalStats(), hop.getTotalStats().startsWith("2/2-0-0.50-10.00/10.50/11.00-"));
    }

    @Test
    public void aTraceEndsAtItsTimeoutWhileAHopGivesNoAnswer() throws Exception {
        // a link-local address on loopback: its ping hears nothing for about 12 s; the timeout is 1 s
        TracerConfig config = new TracerConfig(InetAddress.getByName("fe80::1"), InetAddress.getLoopbackAddress(), 0f, 3, 1, 1, 56, false, "", "");
        long start = System.currentTimeMillis();
        // Runs on the test thread directly, so the elapsed time measured is the trace's own.
        new TraceAsyncTask().doInBackground(config);
        assertTrue(System.currentTimeMillis() - start < 5000);
        // Kills the ping left waiting, so later pings() counts start at zero.
        ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").endsWith("/ping")).forEach(ProcessHandle::destroy);
    }

    @Test
    public void aRefusedRequestTracesItsHostOncePerLaunch() throws Exception {
        // mtrTrack "1" enables the trace after a failure here; the finally empties it for other
        // tests.
        CacheManager.put("mtrTrack", "1");
        try {
            traceOnce();
        } finally {
            CacheManager.put("mtrTrack", "");
        }
    }

    private void traceOnce() throws Exception {
        SharedPreferences stamps = activity.getSharedPreferences("dh_mtrtask", Context.MODE_PRIVATE);
        int before = reports();
        // Port 1 on loopback refuses the connection, so the request fails.
        DHHttpUtils.get(activity, "http://127.0.0.1:1/x", new ConcurrentHashMap<>(), new DHHttpCallBack<String>() {}, 2000, 0);
        // The trace records its start time per host in dh_mtrtask.
        await(() -> stamps.getLong("127.0.0.1", 0) > 0, 10);
        long first = stamps.getLong("127.0.0.1", 0);
        DHHttpUtils.get(activity, "http://127.0.0.1:1/y", new ConcurrentHashMap<>(), new DHHttpCallBack<String>() {}, 2000, 0);
        await(() -> reports() == before + 1, 40);
        // Same stamp and exactly one new report: the second failure on the same host did not start
        // another trace.
        assertEquals(first, stamps.getLong("127.0.0.1", 0));
        assertTrue(lastReport().contains("1|127.0.0.1|"));
    }

    @Test
    public void aHostThatDoesNotResolveEndsItsTaskAndTheNextRuns() throws Exception {
        int before = reports();
        // an invalid address literal fails in the resolver itself, so no lookup leaves the machine
        Tools.getSingleton().init(activity, "", "7", "u7", "[127.0.0.1]", 1);
        // Gives the failed task time to end; the second init must then run and report.
        Thread.sleep(1000);
        Tools.getSingleton().init(activity, "", "7", "u7", "127.0.0.1", 1);
        await(() -> reports() == before + 1, 30);
        assertTrue(lastReport().contains("|检测Url|127.0.0.1|"));
    }
}
