package com.dh.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.framework.widget.DHPermissionDialog;
import com.dh.server.utils.APIHelper;
import com.dh.update.AntiAddictActivity;
import com.dh.update.DHHeartbeatManager;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.AccountRoutes;
import standin.ServerStandIn;

// A sandbox of its own (the package named holds nothing): the app's classes load afresh, so
// DHServer's config request at class load runs with the stand-in up, and the state set here stays here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "standin.own")
public class ServerConfigTest {
    /** Each request the stand-in saw, with its answer. */
    private static final List<String> served = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt before each test by setUp, already created, started and resumed; it is the context
     * that every request, dialog and started intent in a test is tied to.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The previous printer is kept and called from the wrapper, so recording into served adds
        // to the output rather than replacing it.
        Consumer<String> print = ServerStandIn.log;
        ServerStandIn.log = s -> {
            served.add(s);
            print.accept(s);
        };
        // Started only after the wrapper is in place, so even the server's first lines reach
        // served, which seen searches.
        ServerStandIn.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void configAndDynamicConfigAtStartGoIntoTheCache() throws Exception {
        // The startup config arrives asynchronously, so the test waits for a non-empty heartbeat
        // entry before parsing it as a JSON object.
        await(() -> !CacheManager.getString("heartbeat").isEmpty());
        assertEquals("http://127.0.0.1:18080/heartbeat", new JSONObject(CacheManager.getString("heartbeat")).getString("acptapi"));
        // seen matches substrings of logged lines, so any query after "?" is accepted; only the
        // method, the path and its two segments are pinned.
        assertTrue(seen("GET /config/1001/com.renberex.jialulu.game?"));
        assertTrue(seen("GET /dynamicConfig?"));
        // The header list is kept as its JSON array text, so this comparison fixes both the names
        // and their order.
        assertEquals("[\"product_id\",\"from_ch\",\"device_id\",\"language\",\"app_verCode\"]", CacheManager.getString("headers"));
        assertEquals("false", CacheManager.getString("do_not_check_permission"));
    }

    @Test
    public void failingHostIsRetriedThenItsSpareHostTakesOverWithDeviceHeadersAndAliDns() {
        // nothing listens on 127.0.0.2; its spare is this machine's stand-in
        CacheManager.put("sparehosts", "{\"127.0.0.2\":\"127.0.0.1\"}");
        // Set to a non-empty value so the request takes the DNS route whose log line is awaited at
        // the end; it is emptied again after that.
        CacheManager.put("alidns_accountId", "139450");
        // Collects each value passed to onRetry in call order, so the expected "10" pins the exact
        // sequence and not just a count.
        StringBuilder retries = new StringBuilder();
        AtomicReference<String> got = new AtomicReference<>();
        DHHttpUtils.get(activity, "http://127.0.0.2:18080/dynamicConfig", new ConcurrentHashMap<>(), new DHHttpCallBack<String>() {
            @Override
            public void onRetry(int retry) {
                retries.append(retry);
            }

            @Override
            public void onSuccess(String s) {
                got.set(s);
            }
        }, 10, 1);
        // onSuccess is the only place got is set, so a failure leaves it null and await then fails
        // with "timed out".
        await(() -> got.get() != null);
        assertTrue(got.get().contains("dh_client_anti_addiction"));
        assertEquals("10", retries.toString());
        ServerStandIn.Request sent = last("/dynamicConfig");
        // The last /dynamicConfig request the server recorded was addressed to the spare host,
        // which shows the switch happened.
        assertEquals("127.0.0.1:18080", sent.headers.get("Host"));
        assertEquals("1001", sent.headers.get("product_id"));
        // device_id must equal the dev_uuid the app cached, and product_id the 1001 seen in the
        // config path.
        assertEquals(CacheManager.getString("dev_uuid"), sent.headers.get("device_id"));
        // DhHttpDns reports each lookup it made through the resolver
        await(() -> seen("127.0.0.1, add aliDNS 127.0.0.1"));
        // Emptied so that later requests in this class do not take the DNS route.
        CacheManager.put("alidns_accountId", "");
    }

    @Test
    public void queryValuesKeepTheirSignsAndHostsThatAreEachOthersSpareFailOnce() throws Exception {
        // an error-track config without a filter list
        CacheManager.put("httpERRTrack", "{}");
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // A space, an ampersand and an equals sign would split or bend the query if sent raw;
        // reading back one intact q value shows the value travelled encoded and came out whole.
        params.put("q", "a b&c=d");
        // call parses the body as JSON; has("heartbeat") confirms the normal dynamic config came
        // back.
        assertTrue(call(cb -> DHHttpUtils.get(activity, "http://127.0.0.1:18080/dynamicConfig", params, cb)).has("heartbeat"));
        assertEquals("a b&c=d", last("/dynamicConfig").params().get("q"));

        // Each host names the other as its spare; the request must still end instead of switching
        // back and forth.
        CacheManager.put("sparehosts", "{\"127.0.0.2\":\"127.0.0.3\",\"127.0.0.3\":\"127.0.0.2\"}");
        StringBuilder retries = new StringBuilder();
        AtomicReference<String> failed = new AtomicReference<>();
        // Passes null params here, unlike the empty map above, so the call also has to work
        // without a parameter map.
        DHHttpUtils.get(activity, "http://127.0.0.2:18080/dynamicConfig", null, new DHHttpCallBack<String>() {
            @Override
            public void onRetry(int retry) {
                retries.append(retry);
            }

            @Override
            public void onFailure(Throwable t, int no, String msg) {
                failed.set(msg);
            }
        }, 10, 0);
        await(() -> failed.get() != null);
        // Cleared before the assertions so a failing check cannot leave the spare-host map or the
        // error-track config behind for later tests.
        CacheManager.put("sparehosts", "");
        CacheManager.put("httpERRTrack", "");
        assertTrue(failed.get().startsWith("url:http://127.0.0.3:18080/dynamicConfig"));
        assertEquals("0", retries.toString());
    }

    @Test
    public void aPasswordCallWhoseKeyFetchFailsAnswersAndClosesItsDialog() throws Exception {
        // Stopping the server makes the key fetch a password call needs fail; the finally restarts
        // it so later tests have a server even if the assertion throws.
        ServerStandIn.stop();
        try {
            // failure returns the onFailure message, which here names the key-fetch path.
            assertTrue(failure(cb -> APIHelper.getInstance().signin(activity, "ann", "pw", cb)).contains("/Wbsrv/AjaxGetMsg.ashx"));
        } finally {
            ServerStandIn.start();
        }
        // The latest dialog is the loading dialog the call showed; it must be closed once the
        // failure has been answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // shown and dismissed from a worker thread before the show has run on the main thread
        DHLoadingDialog dialog = new DHLoadingDialog(activity);
        Thread worker = new Thread(() -> {
            dialog.showDialog();
            dialog.dismissDialog();
        });
        worker.start();
        worker.join();
        // Idling runs whatever the two calls left queued on the main looper; the dialog must be
        // hidden afterwards, so a late show may not undo the dismiss.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceHelpersGiveTheBrandTakeALanguageWithoutCountryAndPassCrashesOn() {
        // ShadowBuild sets Build.BRAND and Build.MODEL for this sandbox; tool with "brand" must
        // return the brand and also store it in CacheManager under the same key.
        ShadowBuild.setBrand("brand-x");
        ShadowBuild.setModel("model-y");
        assertEquals("brand-x", DHAndroidUtils.tool(activity, "brand"));
        assertEquals("brand-x", CacheManager.getString("brand"));

        DHSPUtils prefs = DHSPUtils.getInstance(activity);
        // The stored language is saved here and put back in the finally, so other tests keep their
        // language setting.
        String language = prefs.getString("dh_language", "");
        // "en-" has a dash with nothing after it; setLanguage must still apply "en" rather than
        // fail on the empty country.
        prefs.setString("dh_language", "en-");
        try {
            DHUIHelper.setLanguage(activity);
        } finally {
            prefs.setString("dh_language", language);
        }
        // The result is read from the application context's resources configuration.
        assertEquals("en", activity.getApplicationContext().getResources().getConfiguration().locale.getLanguage());

        // installed as the default handler, it logs a crash and hands it on to the earlier one
        Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // The collector is made default before DHException is created and installed, so it is the
        // handler in place at that moment; the finally restores the JVM-wide handler saved above.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            Thread.UncaughtExceptionHandler handler = new DHException();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            IllegalStateException crash = new IllegalStateException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            // The very same throwable must reach the collector, exactly once.
            assertEquals(List.of(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(earlier);
        }
    }

    @Test
    public void passwordCallsSendRsaOfMd5AndAnswerFromTheStoredAccounts() throws Exception {
        APIHelper api = APIHelper.getInstance();
        JSONObject up = call(cb -> api.signup(activity, "ann", "pw-1", cb)).getJSONObject("data");
        ServerStandIn.Request sent = last("/Wbsrv/AjaxAccount.ashx");
        // accountPwd has a length of 256 characters, and the plain password appears nowhere in the
        // recorded request.
        assertEquals(256, sent.params().get("accountPwd").length());
        assertFalse(sent.toString().contains("pw-1"));
        // A second signup with a taken name is answered in resultInfo, not through onFailure;
        // otherwise call would give {"failure":n} and getString would throw.
        assertEquals("account name is taken", call(cb -> api.signup(activity, "ann", "x", cb)).getString("resultInfo"));
        assertEquals("wrong password", call(cb -> api.signin(activity, "ann", "pw-2", cb)).getString("resultInfo"));
        JSONObject in = call(cb -> api.signin(activity, "ann", "pw-1", cb)).getJSONObject("data");
        // Signing in with the right password returns the same accountid that signup created.
        assertEquals(up.getString("accountid"), in.getString("accountid"));

        // the device's account gets a name and password, then hands the device over to ann
        JSONObject guest = call(cb -> api.guestLinkSignup(activity, "bob", "pw-3", cb)).getJSONObject("data");
        String guestId = guest.getString("accountid");
        assertEquals(guest.getString("mobileinfo"), CacheManager.getString("dev_uuid"));
        // A wrong password for the target account yields result 0.
        assertEquals(0, call(cb -> api.guestLinkSignin(activity, guestId, "ann", "bad", cb)).getInt("result"));
        JSONObject linked = call(cb -> api.guestLinkSignin(activity, guestId, "ann", "pw-1", cb)).getJSONObject("data");
        // A successful link answers with ann's accountid but the guest's mobileinfo, so the device
        // now belongs to ann.
        assertEquals(up.getString("accountid"), linked.getString("accountid"));
        assertEquals(guest.getString("mobileinfo"), linked.getString("mobileinfo"));
    }

    @Test
    public void tokenCallsAcceptOnlyTheCurrentToken() throws Exception {
        APIHelper api = APIHelper.getInstance();
        JSONObject a = call(cb -> api.signup(activity, "cid", "pw", cb)).getJSONObject("data");
        String id = a.getString("accountid"), token = a.getString("token");
        // historySignin checks the account name as well as the id and token: "someone" with the
        // same token gets result 0.
        assertEquals(1, call(cb -> api.historySignin(activity, id, "cid", token, "", cb)).getInt("result"));
        assertEquals(0, call(cb -> api.historySignin(activity, id, "someone", token, "", cb)).getInt("result"));
        assertEquals(1, call(cb -> api.validToken(activity, id, "cid", token, cb)).getInt("result"));
        // hasPassword is true because this account was created with a password.
        assertTrue(call(cb -> api.showSecurityHint(activity, id, "cid", token, "", cb)).getJSONObject("data").getBoolean("hasPassword"));

        // refreshToken answers a new token; afterwards the old token no longer validates.
        String renewed = call(cb -> api.refreshToken(activity, id, token, "", cb)).getJSONObject("data").getString("token");
        assertEquals(0, call(cb -> api.validToken(activity, id, "cid", token, cb)).getInt("result"));
        // tokenCheck takes the request as a ready JSON string of action, userid and token.
        String check = "{\"action\":\"checktoken\",\"userid\":\"" + id + "\",\"token\":\"" + renewed + "\"}";
        assertEquals(1, call(cb -> api.tokenCheck(activity, check, cb)).getInt("result"));
        // An empty string fails with the onFailure message "param is null", which failure returns
        // unchanged.
        assertEquals("param is null", failure(cb -> api.tokenCheck(activity, "", cb)));
    }

    @Test
    public void inviteAndFacebookIdMappingsUseTheLinksTheServerHolds() throws Exception {
        APIHelper api = APIHelper.getInstance();
        JSONObject me = call(cb -> api.signup(activity, "dee", "pw", cb)).getJSONObject("data");
        JSONObject friend = call(cb -> api.signup(activity, "eve", "pw", cb)).getJSONObject("data");
        // Adds a link straight into the server's stored account record, channel 2003 to fb-9, so
        // the mapping calls below have one link to find.
        AccountRoutes.accounts().get(friend.getString("accountid")).put("links", new JSONObject().put("2003", "fb-9"));
        HashMap<String, String> info = new HashMap<>();
        info.put("areaId", "5");

        // The invite of fb-9 counts one, and the request sent must carry channel 2003.
        assertEquals(1, call(cb -> api.gameInvite(activity, me, info, "fb-9", cb)).getJSONObject("data").getInt("invites"));
        assertEquals("2003", last("/Wbsrv/AjaxQuickLoginSDK.ashx").params().get("channel"));
        String ids = me.getString("accountid") + "," + friend.getString("accountid");
        // Only accounts with a link appear in the answer: me has none, so only the friend's id
        // maps to fb-9.
        assertEquals("{\"" + friend.getString("accountid") + "\":\"fb-9\"}",
                call(cb -> api.renberexIdToFacebookId(activity, me, info, ids, cb)).getJSONObject("data").toString());
        // In the reverse direction fb-1 matches nobody and fb-9 maps back to the friend's
        // accountid.
        assertEquals(friend.getString("accountid"),
                call(cb -> api.facebookIdToRenberexId(activity, me, info, "fb-1,fb-9", cb)).getJSONObject("data").getString("fb-9"));
    }

    @Test
    public void permissionDialogRetriesOnDenialAndSendsToSettingsWhenNotAskedAgain() {
        // Granted and later denied together on the application's shadow.
        String[] all = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Set to "false" so the permission check runs in this test.
        CacheManager.put("do_not_check_permission", "false");
        StringBuilder events = new StringBuilder();
        DHPermissionDialog.IPermissionListener listener = new DHPermissionDialog.IPermissionListener() {
            public void onShow() {
                events.append("show ");
            }

            public void onGranted() {
                events.append("granted ");
            }
        };
        // With none granted the call returns false and starts the system request, answered next as
        // denied with rationale allowed.
        assertFalse(DHPermissionUtils.hasBasicPermission(activity, listener));
        answerPermissions(PackageManager.PERMISSION_DENIED, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After a denial that may still be explained, the dialog names the phone permission and
        // offers "Try again".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Phone"));
        assertEquals("Try again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Clicking asks again; this time the permissions are granted first and the answer is
        // GRANTED, so only onGranted runs and onShow never does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getApplication()).grantPermissions(all);
        answerPermissions(PackageManager.PERMISSION_GRANTED, false);
        assertEquals("granted ", events.toString());
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, listener));

        // Denied again and answered without rationale, as when the user chose not to be asked
        // again; the dialog now offers "Settings".
        shadowOf(activity.getApplication()).denyPermissions(all);
        assertFalse(DHPermissionUtils.hasBasicPermission(activity, listener));
        answerPermissions(PackageManager.PERMISSION_DENIED, false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other intents may have been started since the last read, so the loop skips ahead to the
        // first app-details settings intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(settings);
        // The settings intent targets this app's package, and the app kills its own process after
        // sending the user there.
        assertEquals("package:com.renberex.jialulu.game", settings.getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginStartsHeartbeatsLogoutStopsThemServerLogoutAndCutOffShowAntiAddiction() throws Exception {
        // Both the SDK init flag and a heartbeat config are needed before the heartbeat checks can
        // run.
        await(() -> MyReflex.isDHInit && !CacheManager.getString("heartbeat").isEmpty());
        // a start before the heartbeat config is there starts nothing and keeps no later start
        // out; a config without an interval repeats each minute
        JSONObject config = new JSONObject(CacheManager.getString("heartbeat"));
        // config is a copy without interval; blanking the cached entry makes the next start find
        // no config.
        config.remove("interval");
        CacheManager.put("heartbeat", "");
        DHHeartbeatManager.startHeartbeat(activity, "{\"accountid\":\"1\",\"token\":\"t\"}", null);
        // The config is put back before login, so the start that login triggers must still go
        // ahead after the earlier one that found nothing.
        CacheManager.put("heartbeat", config.toString());
        MyReflex.doLogin();
        await(() -> !MyReflex.queryDHInfoByKey("accountid").isEmpty());
        JSONObject a = new JSONObject().put("accountid", MyReflex.queryDHInfoByKey("accountid")).put("token", CacheManager.getString("token"));
        // The heartbeat query carries the account id, product 1001, the token, the device uuid and
        // fixed values, comma-joined in this order; the server answers keep.
        String ttl = "ttl=" + a.getString("accountid") + ",1001,10," + a.getString("token") + "," + CacheManager.getString("dev_uuid") + ",1,2001";
        await(() -> seen("GET /heartbeat?" + ttl + " -> 200 {\"code\":0,\"data\":{\"action\":\"keep\"}}"));
        // Entering a server sets the role; the track record awaited next must carry role r42 and
        // sid 7 taken from areaId.
        MyReflex.setGameUserInfo("{\"areaId\":\"7\",\"areaName\":\"East\",\"roleId\":\"r42\",\"roleName\":\"Mira\",\"roleLevel\":\"12\","
                + "\"roleVipLevel\":\"2\",\"guildId\":\"g9\",\"roleBalance\":\"350\",\"roleCTime\":\"1\"}", "enterServer");
        await(() -> ServerStandIn.seen.stream().anyMatch(r -> r.path.equals("/log/track") && r.body.contains("\"event_id\":\"ttl\"")
                && r.body.contains("\"role_id\":\"r42\"") && r.body.contains("\"sid\":\"7\"")));
        // Logout, then idling so its main-thread work runs before another heartbeat is started.
        MyReflex.logout();
        shadowOf(Looper.getMainLooper()).idle();

        // a token that is no longer the account's: the server answers logout (a heartbeat the
        // logout left running would not start again)
        call(cb -> APIHelper.getInstance().refreshToken(activity, a.optString("accountid"), a.optString("token"), "", cb));
        // Started directly with the stale token and a visitor login type.
        DHHeartbeatManager.startHeartbeat(activity, a.put("logintype", "LoginType_Quick_Visitor").toString(), null);
        await(() -> seen("\"action\":\"logout\""));
        // The logout answer starts AntiAddictActivity.
        assertEquals(AntiAddictActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the configured daily cut-off (00:00, always passed) ends a session with a current token
        CacheManager.put("dh_client_anti_addiction", "{\"open\":true,\"hour\":0,\"minute\":0}");
        call(cb -> APIHelper.getInstance().signup(activity, "fay", "pw", cb));
        JSONObject b = call(cb -> APIHelper.getInstance().signin(activity, "fay", "pw", cb)).getJSONObject("data");
        DHHeartbeatManager.startHeartbeat(activity, b.put("logintype", 9).toString(), null);
        assertEquals(AntiAddictActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Building the activity shows its dialog, which must not be cancelable.
        Robolectric.buildActivity(AntiAddictActivity.class).setup();
        assertEquals("防沉迷提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    private Intent nextStarted() {
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first non-null intent, so polling takes exactly one intent off
        // the queue and later calls get the following ones.
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return started.get();
    }

    /** Answers the permission request the dialog made last, as the system would. */
    private void answerPermissions(int result, boolean rationale) {
        // Runs the request the dialog posted so it appears as a started-for-result intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested permission gets the same result; the rationale flag set per name decides
        // which dialog follows.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        for (String n : names) shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(n, rationale);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Idling again lets the result handler show its dialog or call the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean seen(String text) {
        // Substring search over every logged line; true on the first hit.
        for (String s : served) if (s.contains(text)) return true;
        return false;
    }

    private static ServerStandIn.Request last(String path) {
        ServerStandIn.Request found = null;
        // Keeps overwriting found, so it returns the most recent request whose path matches
        // exactly, or null when none does.
        for (ServerStandIn.Request r : ServerStandIn.seen) if (r.path.equals(path)) found = r;
        return found;
    }

    /** The JSON an APIHelper call answers, running the main looper meanwhile. */
    private static JSONObject call(Consumer<DHHttpCallBack<String>> request) throws Exception {
        // answer in success mode returns the body; a failure comes back as {"failure":no}, so
        // parsing still succeeds and the test's own assertion reports it.
        return new JSONObject(answer(request, false));
    }

    private static String failure(Consumer<DHHttpCallBack<String>> request) {
        return answer(request, true);
    }

    private static String answer(Consumer<DHHttpCallBack<String>> request, boolean failure) {
        AtomicReference<String> got = new AtomicReference<>();
        request.accept(new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // In failure mode a success is prefixed with "success ", so it can never equal an
                // expected failure message.
                got.set(failure ? "success " + s : s);
            }

            @Override
            public void onFailure(Throwable t, int no, String msg) {
                got.set(failure ? msg : "{\"failure\":" + no + "}");
            }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    private static void await(BooleanSupplier done) {
        // Up to 400 rounds of 25 ms, about 10 s, each running the main looper first so posted
        // callbacks can fire.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked once more after the loop so a timeout fails the test with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
