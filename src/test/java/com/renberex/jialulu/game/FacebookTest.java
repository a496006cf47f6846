/*
 * Exercises the Facebook channel under Robolectric: a sign-in picked from the chooser dialog, the
 * logout and exit results sent to the game script, the failure results for a missing app, a cancel
 * and an error, and the friends query sent to the server. Script evaluations are captured into
 * evaluated through CocosJavascriptJavaBridge.sink, and direct callback results go into results,
 * both as strings the tests match. Asynchronous work only finishes after settle, so each step that
 * expects an answer is followed by it.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.manager.PluginsManager;
import com.dh.platform.channel.facebook.DHPlatform2facebook;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Every string handed to the script bridge, in order; tests read its last entry or search it
     * for NativeMgr.backCall results.
     */
    private final List<String> evaluated = new ArrayList<>();
    /**
     * Results of direct platform callbacks, each joined as request,result,data.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts ServerStandIn, whose seen list of received requests the tests inspect.
        ServerStandIn.start();
        CocosJavascriptJavaBridge.sink = evaluated::add;
        // LoginManager.answer picks the outcome of the next Facebook login: "ok" here, switched
        // later to "cancel" or an error text.
        LoginManager.answer = "ok";
        // Clearing the token makes each test start with no saved Facebook session; the last part
        // of the second test sets one on purpose.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Forty rounds of idling the main looper and sleeping 50 ms, about two seconds, so both posted
     * main-thread work and work finishing elsewhere get to run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Registers the Facebook app's package with the shadow package manager; without it the login
     * shows the install toast checked in the second test.
     */
    private static void installFacebook(Activity activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Guest sign-in, logout, then the chooser's only row, Facebook. */
    private MainActivity signInFromChooser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        installFacebook(activity);
        settle();
        // The first login signs in as guest; after the logout, the second login opens the chooser
        // dialog holding dh_signin_list.
        MyReflex.doLogin();
        settle();
        MyReflex.logout();
        settle();
        MyReflex.doLogin();
        settle();
        int id = activity.getResources().getIdentifier("dh_signin_list", "id", activity.getPackageName());
        ListView list = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
        // Walks the adapter rows until the one whose item is "facebook"; if none matches, getItem
        // runs past the end and the test fails.
        int facebook = 0;
        while (!"facebook".equals(list.getAdapter().getItem(facebook))) facebook++;
        // performItemClick needs a row view, which getView builds; the row index serves as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(facebook, null, list), facebook, facebook);
        settle();
        return activity;
    }

    @Test
    public void chooserSignsInWithFacebookThenLogoutAndExitGoThroughIt() throws Exception {
        MainActivity activity = signInFromChooser();
        String last = evaluated.get(evaluated.size() - 1);
        // Script results take the form NativeMgr.backCall('request','code','data') with the data's
        // quotes escaped, hence the backslashes; request 1 with code 0 is a successful login.
        assertTrue(last, last.startsWith("NativeMgr.backCall('1','0','") && last.contains("facebook") && last.contains("\\\"channelType\\\":\\\"facebook\\\""));
        // The server must have received a cpdata parameter carrying the Facebook id of the
        // signed-in user.
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.params().getOrDefault("cpdata", "").contains("\"facebookid\":\"10150001\"")));

        MyReflex.logout();
        settle();
        // Request 4 with code 0 is the logout result; onBackPressed below yields request 3, the
        // exit result.
        assertTrue(evaluated.toString(), evaluated.contains("NativeMgr.backCall('4','0','facebook logout')"));
        activity.onBackPressed();
        settle();
        assertTrue(evaluated.toString(), evaluated.contains("NativeMgr.backCall('3','0','exit facebook')"));
    }

    @Test
    public void cancelErrorAndMissingAppAreReportedAsFailures() throws Exception {
        // A plain Activity with no Facebook app installed, so the first login fails before
        // LoginManager is consulted.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DHPlatform2facebook facebook = DHPlatform2facebook.getInstance();
        facebook.initLogin(activity, (request, result, data) -> results.add(request + "," + result + "," + data));
        facebook.login(activity, (request, result, data) -> results.add(request + "," + result + "," + data));
        assertEquals("Please install the Facebook app first", ShadowToast.getTextOfLatestToast());

        installFacebook(activity);
        LoginManager.answer = "cancel";
        facebook.login(activity, (request, result, data) -> results.add(request + "," + result + "," + data));
        settle();
        LoginManager.answer = "network down";
        facebook.login(activity, (request, result, data) -> results.add(request + "," + result + "," + data));
        settle();
        // Three logins give three results, all with result code 1: missing app, cancel, and the
        // network error.
        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("1,1,") && results.get(0).contains("Facebook app not install"));
        assertEquals("1,1,{\"channelType\":\"facebook\",\"isCancel\":\"true\"}", results.get(1));
        // substring(4) drops the "1,1," prefix, leaving the JSON data; errMsg carries the
        // LoginManager error text and result begins with the keyhash text.
        JSONObject error = new JSONObject(results.get(2).substring(4));
        assertTrue(error.toString(), error.getString("errMsg").contains("network down") && error.getString("result").startsWith("facebook keyhash:"));

        // a saved token that is no longer accepted: the login screen follows (where the user backs out)
        AccessToken.setCurrentAccessToken(new AccessToken("0"));
        LoginManager.answer = "cancel";
        facebook.login(activity, (request, result, data) -> results.add(request + "," + result + "," + data));
        settle();
        // The rejected saved token leads to the login screen, and its cancel is reported like the
        // earlier one, as the fourth result.
        assertEquals("1,1,{\"channelType\":\"facebook\",\"isCancel\":\"true\"}", results.get(3));
    }

    @Test
    public void friendsQuerySendsTheFriendIdsToTheServerAndHandsOnItsAnswer() throws Exception {
        MainActivity activity = signInFromChooser();
        // Sends a DHPlatform2 plugin request of type facebook with limit 1; the callback records
        // either the answer or "failure" plus the message.
        PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", "{\"plugin_type\":\"facebook\",\"unionsdk_type\":\"platform\",\"limit\":1}", false, null,
                new IDHUnionSDKCallback() {
                    @Override
                    public void onSuccess(String result) {
                        results.add(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, int errorCode, String msg) {
                        results.add("failure " + msg);
                    }
                });
        settle();
        // reduce((a, b) -> b) keeps the last getoauthfriendid request; get fails the test if none
        // was sent.
        ServerStandIn.Request sent = ServerStandIn.seen.stream().filter(r -> "getoauthfriendid".equals(r.params().get("action"))).reduce((a, b) -> b).get();
        // The friend ids are sent as a bracketed list together with the channel number.
        assertEquals("[10150002]", sent.params().get("friendids"));
        assertEquals("2003", sent.params().get("channel"));
        assertEquals(1, results.size());
        // onSuccess ran once, with the server's JSON answer beginning with its result key.
        assertTrue(results.get(0), results.get(0).startsWith("{\"result\""));
    }
}
