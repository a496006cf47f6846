/*
 * Tests account linking and the sign-in choosers on the dhunion and dh channels, and the table of
 * saved sign-ins. Tests build MainActivity, wait for script results with result, which removes
 * each matched call from evaluated so a repeated request code yields its next result, and find
 * views in showing dialogs with view, both polling through until. Settings read from the
 * framework's metadata Bundle, such as dh_ui_type and dh_channelName, are changed in place and
 * restored in tearDown, along with the server accounts' link and guest fields and the SDK
 * preferences.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.AccountRoutes;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
// its own sandbox: the platform's static session state of earlier test classes stays out
@Config(instrumentedPackages = "link.own")
public class LinkTest {
    /**
     * Every script evaluation, in order; result removes entries as it matches them.
     */
    private final List<String> evaluated = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The framework's configuration bundle; tests write the ui type and channel name into it
     * before the login that should use them.
     */
    private Bundle meta;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        CocosJavascriptJavaBridge.sink = evaluated::add;
        MyReflex.clientInit = true;
        meta = DHFramework.getInstance().getConf(RuntimeEnvironment.getApplication()).DATA;
    }

    @After
    public void tearDown() {
        // Only tests that called start have an activity to tear down.
        if (controller != null) controller.pause().stop().destroy();
        meta.remove("dh_ui_type");
        meta.putString("dh_channelName", "dhunion");
        // this device's guest may have been linked to a channel: the next test starts unlinked and
        // signed out (the SDK's preferences object outlives the test's application)
        for (JSONObject account : AccountRoutes.accounts().values()) {
            account.remove("link");
            account.remove("guest");
        }
        DHSPUtils.getInstance(activity).getSharedPreferences().edit().clear().commit();
    }

    /** Starts the game; with clientInit set, the init result starts the login as in the app. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The platform login, as MyReflex.doLogin and the init result start it. */
    private void login() {
        DHSDKHelper.getInstance().getPlatform().login(activity, activity.mCallback);
    }

    /**
     * Up to 1000 rounds of advancing the main looper 20 ms, checking, then sleeping 10 ms; the
     * first non-null value is returned, otherwise the error lists every script call received.
     */
    private <T> T until(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T t = found.get();
            if (t != null) return t;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out; the script got " + evaluated);
    }

    /** The next result the script gets for that request and result code. */
    private String result(String code, String result) throws InterruptedException {
        // Code 1 and result 0 give the prefix NativeMgr.backCall('1','0'.
        String prefix = "NativeMgr.backCall('" + code + "','" + result + "'";
        return until(() -> {
            for (String s : evaluated) {
                if (s.startsWith(prefix)) {
                    // Removing the match lets a later wait on the same prefix find the next
                    // result; returning at once keeps the loop from going on over the changed
                    // list.
                    evaluated.remove(s);
                    return s;
                }
            }
            return null;
        });
    }

    /** The view with that id name in the newest showing dialog that has it, else in the activity. */
    private View view(String name) throws InterruptedException {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return until(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Newest first, so a dialog shown over another wins; hidden dialogs are skipped.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                View v = dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
                if (v != null) return v;
            }
            // May be null, which until treats as not found yet.
            return activity.findViewById(id);
        });
    }

    @Test
    public void linkDialogListsTheChannelsAndClosingReportsTheLinkFailed() throws Exception {
        start();
        // With clientInit set, startup signs in as a guest.
        assertTrue(result("1", "0").contains("LoginType_Quick_Visitor"));
        assertNull(activity.findViewById(activity.getResources().getIdentifier("dh_float_ball", "id", activity.getPackageName())));

        MyReflex.doLink();
        AdapterView<?> channels = (AdapterView<?>) view("dh_link_list");
        // Google is row 0 and facebook row 1.
        assertEquals("google facebook", channels.getItemAtPosition(0) + " " + channels.getItemAtPosition(1));
        assertEquals("Choose an account to link", ((TextView) view("dh_link_hint")).getText().toString());
        // A null view is enough for this item click; linking Google answers request 23 with code
        // 0.
        channels.performItemClick(null, 0, 0);
        assertTrue(result("23", "0").contains("LoginType_google"));

        // the linked channel stays listed; choosing it again only says so
        MyReflex.doLink();
        // Waits for a list other than the first dialog's; the lambda cannot throw the checked
        // InterruptedException, so it is wrapped.
        AdapterView<?> again = until(() -> {
            try {
                AdapterView<?> list = (AdapterView<?>) view("dh_link_list");
                return list != channels ? list : null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        again.performItemClick(null, 0, 0);
        assertEquals("This account is already linked", ShadowToast.getTextOfLatestToast());
        view("dh_close").performClick();
        // Closing the dialog reports request 23 with code 1 and force close.
        assertEquals("NativeMgr.backCall('23','1','force close')", result("23", "1"));
    }

    @Test
    public void choosersOfUiTypes1And2LogInAsGuest() throws Exception {
        start();
        result("1", "0");
        // The ui type is read at the next login, so it is set before the logout and the login that
        // follows.
        meta.putInt("dh_ui_type", 1);
        MyReflex.logout();
        result("4", "0");
        login();
        ViewGroup grid = (ViewGroup) view("dhui_grid_view");
        // Waits until the grid has built all three items.
        until(() -> grid.getChildCount() == 3 ? grid : null);
        // the agreement link opens its page over the chooser
        TextView agreement = (TextView) ((ViewGroup) view("dhui_agreementtext_content")).getChildAt(1);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // The agreement link loads serviceAgree.html from the server into dh_web.
        assertEquals("http://127.0.0.1:18080/usercenter/serviceAgree.html", shadowOf((WebView) view("dh_web")).getLastLoadedUrl());
        view("dh_close").performClick();
        // The third grid item's button signs in as a guest.
        grid.getChildAt(2).findViewById(activity.getResources().getIdentifier("dhui_item_btn", "id", activity.getPackageName())).performClick();
        assertTrue(result("1", "0").contains("LoginType_Quick_Visitor"));

        meta.putInt("dh_ui_type", 2);
        MyReflex.logout();
        result("4", "0");
        login();
        // The ui type 2 chooser has its own guest button.
        view("dhui2_signin_guest").performClick();
        assertTrue(result("1", "0").contains("LoginType_Quick_Visitor"));
    }

    @Test
    public void dhChannelCrossDialogFirstThenTheLastChannelOnTheNextLogin() throws Exception {
        meta.putString("dh_channelName", "dh");
        // With clientInit off, startup does not log in; the test calls init and login on the dh
        // channel itself.
        MyReflex.clientInit = false;
        start();
        // Direct results go into evaluated in the same backCall form, without the closing quote,
        // so result finds them.
        IDHSDKCallback results = (code, result, data) -> evaluated.add("NativeMgr.backCall('" + code + "','" + result + "','" + data);
        DHPlatform2dh dh = DHPlatform2dh.getInstance();
        dh.init(activity, results);
        dh.login(activity, results);
        AdapterView<?> rows = (AdapterView<?>) view("dh_signin_list");
        // Row 0 of the cross dialog is Google.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(result("1", "0").contains("LoginType_google"));

        dh.login(activity, results);
        // The next login shows the last channel by name, and dh_signin signs in with it again.
        assertEquals("Google", ((TextView) view("dh_signin_history_name")).getText().toString());
        view("dh_signin").performClick();
        assertTrue(result("1", "0").contains("LoginType_google"));
        // logging out forgets the last channel (the next login shows the cross dialog)
        dh.logout(activity, results);
        result("4", "0");
    }

    /**
     * Each uid gets a derived name and account view, so u3 gives name-u3 and view-u3; time decides
     * the order of the rows.
     */
    private static DHSigninInfo info(String uid, long time) {
        DHSigninInfo info = new DHSigninInfo();
        info.setUid(uid);
        info.setUname("name-" + uid);
        info.setAccountview("view-" + uid);
        info.setTime(time);
        return info;
    }

    /**
     * Joins the uids with spaces in list order.
     */
    private static String uids(List<DHSigninInfo> list) {
        StringBuilder s = new StringBuilder();
        for (DHSigninInfo info : list) s.append(info.getUid()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void savedSigninsKeepTheThreeNewestAccounts() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        DHSigninDBHelper helper = DHSigninDBHelper.getInstance(ctx);
        // Four accounts with times 101 to 104; only the three newest stay, newest first, and u1 is
        // gone.
        for (int i = 1; i <= 4; i++) {
            assertTrue(helper.add(ctx, info("u" + i, 100 + i)));
        }
        assertEquals("u4 u3 u2", uids(helper.find(ctx)));
        assertNull(helper.findUserById(ctx, "u1"));

        // the same account signs in again: its row is replaced and moves to the front
        assertTrue(helper.add(ctx, info("u2", 200)));
        assertEquals("u2 u4 u3", uids(helper.find(ctx)));
        // Rows not touched keep their fields.
        assertEquals("view-u3", helper.findUserById(ctx, "u3").getAccountview());

        // Deleting one uid and then all rows both report true.
        assertTrue(helper.delete(ctx, "u4"));
        assertEquals("u2 u3", uids(helper.find(ctx)));
        assertTrue(helper.deleteAll(ctx));
        assertEquals(0, helper.find(ctx).size());
    }

    @Test
    public void linkQuerySendsTheSessionsRegionAndUiTypes1And2OfferOnlyLinkableChannelsAndNoGuest() throws Exception {
        start();
        result("1", "0");
        MyReflex.doLink();
        view("dh_close").performClick();
        result("23", "1");
        // The linkable-channel query was sent with region 0.
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> "getbindchannel".equals(r.params().get("action")) && "0".equals(r.params().get("region"))));

        com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog.newInstance(new String[]{"google", "", "qq"}).showDialog(activity, "ui1_link");
        // Of google, an empty entry and qq, the ui1 link dialog shows one item.
        assertEquals(1, ((AdapterView<?>) view("dhui_grid_view")).getCount());
        com.dh.platform.channel.dhunion.ui.ui2.DHSigninUnionDialog.newInstance(new String[]{"qq"}, true, true).showDialog(activity, "ui2_link");
        // The ui2 dialog opened with these flags hides its guest button.
        assertEquals(View.GONE, view("dhui2_signin_guest").getVisibility());
    }

    @Test
    public void aLinkedGuestsChooserHandsOnAGoogleFailureThatIsNoJson() throws Exception {
        start();
        result("1", "0");
        MyReflex.doLink();
        ((AdapterView<?>) view("dh_link_list")).performItemClick(null, 0, 0);
        result("23", "0");
        // no saved session: the login is a guest sign-in, answered 5, so the chooser opens
        com.dh.platform.utils.PlatformHelper.clearLoginResult(activity);
        login();
        AdapterView<?> rows = (AdapterView<?>) view("dh_signin_list");
        // Google services are reported unavailable only for the click; finally restores them even
        // if the click throws.
        com.google.android.gms.common.GoogleApiAvailability.available = false;
        try {
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        } finally {
            com.google.android.gms.common.GoogleApiAvailability.available = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The failure reaches no login result in the script.
        assertTrue(evaluated.toString(), evaluated.stream().noneMatch(s -> s.startsWith("NativeMgr.backCall('1'")));
    }

    @Test
    public void savedSigninsOfVersion1GetTheirAccountViewAndRegionColumns() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // A version 1 database built by hand, without the account view and region columns, holding
        // two rows with times 1 and 2.
        android.database.sqlite.SQLiteDatabase v1 = ctx.openOrCreateDatabase(DHSigninDBHelper.DB_NAME, 0, null);
        v1.execSQL("CREATE TABLE DHSigninInfo (uid TEXT PRIMARY KEY, uname TEXT, token TEXT, time INTEGER)");
        v1.execSQL("INSERT INTO DHSigninInfo VALUES ('u1', 'name-u1', 't1', 1), ('u2', 'guest@u2', 't2', 2)");
        v1.setVersion(1);
        v1.close();
        // Opening the database through the helper upgrades it.
        DHSigninDBHelper helper = new DHSigninDBHelper(ctx);
        // After the upgrade only u1 is listed, the guest@ row u2 is not, and u1's account view
        // equals its uname.
        String upgraded = uids(helper.find(ctx)) + " " + helper.findUserById(ctx, "u1").getAccountview();
        boolean added = helper.add(ctx, info("u3", 3));
        String after = uids(helper.find(ctx));
        // the table is "known" for this process only; the next test's database is a new one
        net.tsz.afinal.db.table.TableInfo.get(DHSigninInfo.class).setCheckDatabese(false);
        assertEquals("u1 name-u1", upgraded);
        assertTrue(added);
        // u3 with time 3 is newer than u1, so it comes first.
        assertEquals("u3 u1", after);
    }
}
