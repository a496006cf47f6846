package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
    private final List<String> evaluated = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void server() throws Exception {
        ServerStandIn.start();
    }

    @Before
    public void start() {
        CocosJavascriptJavaBridge.sink = evaluated::add;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Runs the main looper until the server's answers have come back. */
    private static void settle() {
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
        return d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName()));
    }

    @Test
    public void guestLoginThenSavedSessionAfterRestart() throws Exception {
        MyReflex.doLogin();
        settle();
        JSONObject first = last(1, 0);
        assertEquals("guest", first.getString("channelType"));
        assertTrue(first.getString("token").length() > 0);

        controller.pause().stop().destroy();
        evaluated.clear();
        start();
        MyReflex.doLogin();
        settle();
        assertEquals(first.getString("accountid"), last(1, 0).getString("accountid"));
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.toString().contains("action=checktoken")));
    }
}
