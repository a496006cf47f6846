package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.GuestRoutes;
import standin.ServerStandIn;

/**
 * The game's platform calls through the dhunion channel, from MainActivity as the game starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Every script string the bridge was asked to evaluate, in order; tests clear it before a step
     * when only that step's output matters.
     */
    private final List<String> evaluated = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; the test that stops it restarts it in a finally block
        // so later tests still have a server.
        ServerStandIn.start();
    }

    @Before
    public void start() {
        // The sink is set before the activity is built, so callbacks sent while the game starts
        // are captured as well.
        CocosJavascriptJavaBridge.sink = evaluated::add;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Runs the main looper until the server's answers have come back. */
    private static void settle() {
        // Forty rounds of 50 ms looper time and 25 ms real sleep give about 2 s of main-looper
        // time and 1 s of wall time for background replies to arrive.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The data of the last result with these codes that reached the script, as DHSDKCallback escaped it. */
    private String data(int requestCode, int resultCode) {
        String prefix = "NativeMgr.backCall('" + requestCode + "','" + resultCode + "','";
        for (int i = evaluated.size() - 1; i >= 0; i--) {
            String e = evaluated.get(i);
            if (e.startsWith(prefix)) {
                // Searching from the end returns the newest match. The prefix and the trailing
                // "')" (two characters) are cut off, and each backslash-escaped character is
                // unescaped, so "NativeMgr.backCall('4','0','logout success')" yields "logout
                // success".
                return e.substring(prefix.length(), e.length() - 2).replaceAll("\\\\(.)", "$1");
            }
        }
        throw new AssertionError("no (" + requestCode + "," + resultCode + ") in " + evaluated);
    }

    private JSONObject last(int requestCode, int resultCode) throws Exception {
        return new JSONObject(data(requestCode, resultCode));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View view(String idName) {
        Dialog d = dialog();
        // The id is looked up in the app package first and falls back to the framework's "android"
        // package, which is how "button1" of an alert dialog is found below.
        int id = d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName());
        return d.findViewById(id != 0 ? id : d.getContext().getResources().getIdentifier(idName, "id", "android"));
    }

    @Test
    public void guestLoginThenSavedSessionAfterRestart() throws Exception {
        MyReflex.doLogin();
        settle();
        JSONObject first = last(1, 0);
        assertEquals("guest", first.getString("channelType"));
        assertTrue(first.getString("token").length() > 0);
        // The account id sent to the game must match what MyReflex reports for "accountid" from
        // its stored info.
        assertEquals(first.getString("accountid"), MyReflex.queryDHInfoByKey("accountid"));

        // Destroying and rebuilding the activity keeps the saved login, so the second doLogin
        // returns the same account after the server's checktoken call.
        controller.pause().stop().destroy();
        evaluated.clear();
        start();
        MyReflex.doLogin();
        settle();
        assertEquals(first.getString("accountid"), last(1, 0).getString("accountid"));
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.toString().contains("action=checktoken")));
    }

    @Test
    public void rejectedSavedSessionIsNotForwarded() throws Exception {
        MyReflex.doLogin();
        settle();
        com.dh.platform.utils.PlatformHelper.saveLoginResult(controller.get(), last(1, 0).put("token", "stale").toString());
        controller.pause().stop().destroy();
        evaluated.clear();
        start();
        MyReflex.doLogin();
        settle();
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.toString().contains("token=stale")));
        // The rejected saved session must produce no login result (request code 1) at all; the
        // message lists every evaluated string if it fails.
        assertTrue(evaluated.toString(), evaluated.stream().noneMatch(e -> e.startsWith("NativeMgr.backCall('1',")));
    }

    @Test
    public void chooserAfterLogoutAndSwitchAccount() throws Exception {
        MyReflex.doLogin();
        settle();
        MyReflex.logout();
        settle();
        // Logout answers with request code 4.
        assertEquals("logout success", data(4, 0));

        evaluated.clear();
        MyReflex.doLogin();
        settle();
        // After logout, doLogin shows the chooser dialog; cancelling it must send nothing to the
        // game.
        dialog().cancel();
        settle();
        assertTrue(evaluated.isEmpty());

        MyReflex.doLogin();
        settle();
        view("dh_quick_start").performClick();
        settle();
        assertEquals("guest", last(1, 0).getString("channelType"));

        evaluated.clear();
        // switchAccount shows the chooser again, and quick start signs in as guest once more.
        MyReflex.switchAccount();
        settle();
        view("dh_quick_start").performClick();
        settle();
        assertEquals("guest", last(1, 0).getString("channelType"));
    }

    @Test
    public void activationAndPendingDeletionBeforeGuestLogin() throws Exception {
        MyReflex.doLogin();
        settle();
        String accountid = last(1, 0).getString("accountid");
        MyReflex.logout();
        GuestRoutes.setState("unactivated", "7788");
        MyReflex.doLogin();
        settle();
        view("dh_quick_start").performClick();
        settle();
        ((EditText) view("dh_registration_edt")).setText("7788");
        view("dh_registration_btn").performClick();
        settle();
        assertEquals(accountid, last(1, 0).getString("accountid"));

        evaluated.clear();
        MyReflex.logout();
        // The "deleting" state makes quick start show an alert; its positive button ("button1")
        // must trigger the cancellogoff action and finish the login with the same account.
        GuestRoutes.setState("deleting", "");
        MyReflex.doLogin();
        settle();
        view("dh_quick_start").performClick();
        settle();
        view("button1").performClick();
        settle();
        assertEquals(accountid, last(1, 0).getString("accountid"));
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.toString().contains("action=cancellogoff")));
    }

    @Test
    public void loginWithoutTheServerFailsWithItsToastThenSignsInWhenItIsBack() throws Exception {
        // Clears the saved login so the attempt has to reach the server.
        com.dh.platform.utils.PlatformHelper.clearLoginResult(controller.get());
        evaluated.clear();
        ServerStandIn.stop();
        try {
            MyReflex.doLogin();
            // Settled twice to give the failing connection time to time out and post its toast.
            settle();
            settle();
        } finally {
            ServerStandIn.start();
        }
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(evaluated.toString(), evaluated.stream().noneMatch(e -> e.startsWith("NativeMgr.backCall('1',")));
        MyReflex.doLogin();
        settle();
        // With the server back, the same call succeeds without the activity being restarted.
        assertTrue(last(1, 0).getString("accountid").length() > 0);
    }
}
