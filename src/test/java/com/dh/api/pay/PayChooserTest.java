/*
 * Robolectric tests of the in-game pay flow. Each test starts MainActivity, marks a player signed
 * in through MyReflex's static fields, places an order and drives the pay-type chooser, the web
 * pay fragment or DHPayWebDialog. Results are checked either as the script strings captured from
 * CocosJavascriptJavaBridge.sink into evaluated, or through callbacks passed in directly. A server
 * started once for the class answers on other threads, so the helpers poll the main looper. setUp
 * and tearDown reset the shared static state.
 */
package com.dh.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.BaseJsBridge;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dh.DHPayWebDialog;
import com.dh.platform.channel.otherpay.DHPlatform2otherpay;
import com.dh.platform.channel.tools.intercept.LoginIntercept;
import com.dh.platform.utils.PlatformHelper;
import com.dh.server.DHUrl;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayTypeRoutes;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PayChooserTest {
    /**
     * Every script string the bridge evaluated in this test, in order; results are matched as
     * whole strings such as "NativeMgr.backCall('2','1','user cancel')".
     */
    private final List<String> evaluated = new ArrayList<>();
    private MainActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Started once before all tests and shared by them, so its store carries state from one
        // test to the next unless cleared.
        ServerStandIn.start();
    }

    @Before
    public void setUp() {
        // JUnit makes a new instance per test, so the static sink is pointed at this instance's
        // list each time.
        CocosJavascriptJavaBridge.sink = evaluated::add;
        MyReflex.clientInit = false;
        // Without this key the pay page's link ends in result=unpaid; the web test puts it back to
        // get result=success.
        ServerStandIn.store.remove("webPay:paid");
    }

    @After
    public void tearDown() {
        // Restores dh_payType as the int 1 in the application's meta-data bundle, replacing the
        // string "1|3" that one test stores there.
        meta().putInt("dh_payType", 1);
        MyReflex.accountId = "";
    }

    private static Bundle meta() {
        return DHMetaDataUtils.getMetaData(RuntimeEnvironment.getApplication());
    }

    /** The game started, its script up and a player signed in (as a login leaves MyReflex). */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MyReflex.clientInit = true;
        MyReflex.accountId = "100001";
    }

    /** Runs the main looper until value gives non-null (server answers arrive on other threads). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 250 rounds of looper idle plus a 20 ms sleep, about 5 s, before assertNotNull
        // fails the test.
        for (int i = 0; i < 250 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(value.get());
        return value.get();
    }

    private void awaitResult(String result) throws InterruptedException {
        // Turns "present in evaluated" into a non-null value, which is the signal await waits for.
        await(() -> evaluated.contains(result) ? result : null);
    }

    private static <T extends Fragment> T fragment(Activity activity, String tag) throws InterruptedException {
        return await(() -> (T) activity.getFragmentManager().findFragmentByTag(tag));
    }

    private <T extends View> T view(View root, String id) {
        return root.findViewById(DHResourceUtils.getId(id, activity));
    }

    private static void pay(String currency) throws Exception {
        // The order JSON is built by concatenation, so currency must be a plain code with no quote
        // in it.
        MyReflex.doPay("{\"productId\":\"gems\",\"price\":\"2.5\",\"buyNum\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
                + "\"areaId\":\"3\",\"proName\":\"Gems\",\"rat\":\"1\",\"memoId\":\"m1\",\"currency\":\"" + currency + "\"}");
    }

    /** The page's "pay" link, as the web view would follow it. */
    private static String pageCallback(String pageUrl) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream()) {
            // Reads the whole page as UTF-8 and takes the href of the first element with id="pay";
            // a page without it fails the test.
            Matcher link = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return new URL(new URL(pageUrl), link.group(1)).toString();
        }
    }

    private ListView chooser() throws InterruptedException {
        return view(fragment(activity, "dh_pay_list_fragment").getView(), "dh_pay_list");
    }

    private WebView chooseWebType() throws Exception {
        // In VND the chooser has the web type at position 1, titled "card" in the first test.
        pay("VND");
        ListView list = chooser();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WebView web = view(fragment(activity, "hpay").getView(), "dh_web");
        String token = DHPlatform.getInstance().getSDKCfg().getLoginResult().token;
        // The page URL must carry payName=card and the current login token, followed by further
        // parameters after "&"; an empty token fails.
        assertTrue(token.length() > 0 && shadowOf(web).getLastLoadedUrl().contains(PayTypeRoutes.PAGE + "?payName=card&token=" + token + "&"));
        return web;
    }

    @Test
    public void severalPayTypesAreListedWithIconNameAndRemarkAndCancelFails() throws Exception {
        start();
        pay("VND");
        ListView list = chooser();
        assertEquals("card", ((TextView) view(list.getAdapter().getView(1, null, list), "dh_pay_item_title")).getText().toString());
        View google = list.getAdapter().getView(0, null, list);
        assertEquals("google", ((TextView) view(google, "dh_pay_item_title")).getText().toString());
        assertEquals("2.5 VND", ((TextView) view(google, "dh_pay_item_desc")).getText().toString());
        ImageView icon = view(google, "dh_pay_item_img");
        // The icon arrives asynchronously, so the test waits for a drawable instead of checking it
        // at once.
        await(icon::getDrawable);

        // Cancel in the chooser reports request 2, code 1, with the text "user cancel".
        view(fragment(activity, "dh_pay_list_fragment").getView(), "dh_pay_cancel_btn").performClick();
        awaitResult("NativeMgr.backCall('2','1','user cancel')");
    }

    @Test
    public void webTypeReportsThePageCallbackUnpaidOrPaidAndItsClose() throws Exception {
        start();
        // Clearing the stored login and logging in again gives the fresh token that chooseWebType
        // expects in the page URL.
        PlatformHelper.clearLoginResult(activity);
        MyReflex.doLogin();
        await(() -> evaluated.stream().filter(e -> e.startsWith("NativeMgr.backCall('1','0'")).findFirst().orElse(null));
        WebView web = chooseWebType();
        String callback = pageCallback(shadowOf(web).getLastLoadedUrl());
        assertTrue(callback, callback.endsWith("&result=unpaid"));
        // Following the page's link is what reports the result: unpaid gives code 1, with the link
        // itself as data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        awaitResult("NativeMgr.backCall('2','1','" + callback + "')");

        ServerStandIn.store.put("webPay:paid", true);
        web = chooseWebType();
        callback = pageCallback(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        // With webPay:paid set in the store, the same flow reports code 0, and the link ends in
        // result=success.
        awaitResult("NativeMgr.backCall('2','0','" + callback + "')");
        assertTrue(callback.endsWith("&result=success"));

        chooseWebType();
        // Closing the web view without following the link reports code 1 with "user close web".
        view(fragment(activity, "hpay").getView(), "dh_web_close").performClick();
        awaitResult("NativeMgr.backCall('2','1','user close web')");
    }

    @Test
    public void twoConfiguredPayTypesOpenTheSameChooserWhenTheServerOffersNone() throws Exception {
        // Puts a string where tearDown later restores an int; with this setting and an EUR order
        // the chooser still opens, its first entry built from local title and icon resources.
        meta().putString("dh_payType", "1|3");
        start();
        pay("EUR");
        ListView list = chooser();
        View google = list.getAdapter().getView(0, null, list);
        assertEquals("Google Play", ((TextView) view(google, "dh_pay_item_title")).getText().toString());
        assertEquals(DHResourceUtils.getDrawable("dh_pay_google_icon", activity),
                shadowOf(((ImageView) view(google, "dh_pay_item_img")).getDrawable()).getCreatedFromResId());
        view(fragment(activity, "dh_pay_list_fragment").getView(), "dh_pay_cancel_btn").performClick();
        awaitResult("NativeMgr.backCall('2','1','user cancel')");
    }

    @Test
    public void payWebDialogOverTheGameReportsCallbackCloseAndBridgeCalls() throws Exception {
        start();
        List<String> results = new ArrayList<>();
        // The page URL is built from the configured payHost and the page route, with the order in
        // its query.
        String url = DHUrl.queryUrl(activity, "payHost", null) + PayTypeRoutes.PAGE + "?payName=card&proId=gems&price=2.5&currency=VND";
        IDHSDKCallback callback = (request, code, data) -> results.add(request + " " + code + " " + data);

        WebView web = showPayWeb(url, callback);
        String pageCallback = pageCallback(url);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageCallback);
        // The dialog reports the link with request 100 and code 100, not the fragment's request 2.
        assertEquals("100 100 " + pageCallback, results.get(0));

        view((View) showPayWeb(url, callback).getParent(), "dh_web_close").performClick();
        assertEquals("2 1 user close web", results.get(1));

        // Each showPayWeb opens a new dialog; the page's bridge is the JavaScript interface
        // registered as "CDLAndroid".
        BaseJsBridge bridge = (BaseJsBridge) shadowOf(showPayWeb(url, callback)).getJavascriptInterface("CDLAndroid");
        // Binding an account through the bridge replaces the SDK's login token and the stored
        // login result.
        bridge.bindAccountResult("acc7", "700007", "", "m1", "tok7", "LoginType_google", "s", "", "acc7", "1700000000", "0");
        assertEquals("tok7", DHPlatform.getInstance().getSDKCfg().getLoginResult().token);
        assertTrue(PlatformHelper.getLoginResult(activity).contains("\"accountid\":\"700007\""));
        bridge.webClose();
        ShadowLooper.idleMainLooper();
        // webClose is handled on the main looper, then reports request -1 and code 1 with JSON
        // marked isCancel true.
        assertTrue(results.get(2), results.get(2).startsWith("-1 1 {") && results.get(2).contains("\"isCancel\":\"true\""));
        DHPlatform.getInstance().getSDKCfg().clearLoginState();
        PlatformHelper.clearLoginResult(activity);
    }

    @Test
    public void webPayCarriesValuesWithBlanksAndAmpersandsAndItsPagesTakeOddLinksKeepingTheBridgeOnTheirHost() throws Exception {
        start();
        // Values with a blank, an ampersand and an equals sign must come back unchanged from the
        // page URL's decoded query, so each is encoded as one parameter; roleName appears there as
        // userName and memoId as memo.
        MyReflex.doPay("{\"productId\":\"gems\",\"price\":\"2.5\",\"buyNum\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Ann Lee\","
                + "\"areaId\":\"3\",\"proName\":\"Gems & More\",\"rat\":\"1\",\"memoId\":\"m=1\",\"currency\":\"VND\"}");
        ListView list = chooser();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WebView web = view(fragment(activity, "hpay").getView(), "dh_web");
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("Gems & More", page.getQueryParameter("proName"));
        assertEquals("Ann Lee", page.getQueryParameter("userName"));
        assertEquals("m=1", page.getQueryParameter("memo"));
        assertEquals("2.5", page.getQueryParameter("price"));

        // a link the strict URI parser refuses, a page of another host (no bridge there), back on the pay host
        String host = page.getScheme() + "://" + page.getAuthority();
        String payWebUrl = DHUrl.queryUrl(activity, "payHost", null) + PayTypeRoutes.PAGE + "?payName=card";
        for (WebView w : new WebView[] {web, showPayWeb(payWebUrl, (request, code, data) -> { })}) {
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, host + "/app_pay/help.aspx?q=a b|c");
            assertEquals(host + "/app_pay/help.aspx?q=a b|c", shadowOf(w).getLastLoadedUrl());
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://pay.example.org/card");
            // On another host the bridge is removed, and it comes back when a pay-host page is
            // loaded.
            assertNull(shadowOf(w).getJavascriptInterface("CDLAndroid"));
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, payWebUrl);
            assertNotNull(shadowOf(w).getJavascriptInterface("CDLAndroid"));
        }
        view(fragment(activity, "hpay").getView(), "dh_web_close").performClick();
        awaitResult("NativeMgr.backCall('2','1','user close web')");
    }

    @Test
    public void payInfoWithoutItsAreaIsReportedOnceAndGoesNoFurther() throws Exception {
        start();
        List<String> results = new ArrayList<>();
        // The pay info has areaId 0; the platform object is made for "dhunion".
        new DHPlatform2otherpay().intercept(activity, PlatformHelper.createPlatform("dhunion"), "", (request, code, data) -> results.add(request + " " + code + " " + data),
                2, 0, "{\"uid\":\"100001\",\"proId\":\"gems\",\"price\":\"2.5\",\"roleId\":\"r1\",\"areaId\":\"0\",\"currency\":\"VND\"}");
        // Success here is that nothing more happens, so the test idles for a fixed 50 rounds,
        // about 1 s, instead of awaiting a value.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly one result: the failure is reported once, and no chooser is opened.
        assertEquals("[2 1 fail to get pay info]", results.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("dh_pay_list_fragment"));
    }

    private WebView showPayWeb(String url, IDHSDKCallback callback) {
        // Shows the dialog tagged "dh_pay_web" on the activity and idles the looper, so its view
        // exists and the URL is loaded before the web view is read.
        DHPayWebDialog dialog = DHPayWebDialog.newInstance(url);
        dialog.setDHSDKCallback(callback);
        dialog.showDialog(activity, "dh_pay_web");
        ShadowLooper.idleMainLooper();
        WebView web = view(dialog.getView(), "dh_web");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void loginResultPassesLoginInterceptAsItsLevelsSay() throws Exception {
        start();
        List<String> results = new ArrayList<>();
        IDHSDKCallback callback = (request, code, data) -> results.add(code + " " + data);
        Object union = PlatformHelper.createPlatform("dhunion");
        String login = "{\"accountid\":\"1\",\"logintype\":\"LoginType_guest\",\"userinfo\":%s}";
        // No indulge, then indulge blocks with (realNameAuthLevel, isRealNameAuth, indulge) of
        // (0,0,0), (0,1,0), (1,0,0) and (2,0,0).
        String[] userinfos = {"{}", indulge(0, 0, 0), indulge(0, 1, 0), indulge(1, 0, 0), indulge(2, 0, 0)};
        for (String userinfo : userinfos) {
            new LoginIntercept().intercept(activity, union, "login", callback, 1, 0, String.format(login, userinfo));
        }
        // a forced account switch with no platform to switch on
        new LoginIntercept().intercept(activity, null, "login", callback, 1, 0, String.format(login, indulge(0, 1, 1)));
        // no indulge, real name not asked, real name given: passed on; real name required or asked
        // under conditions: the union's real-name answer decides; no platform for a switch: failed
        for (int i = 0; i < 3; i++) {
            // The first three userinfos pass with code 0 and the login JSON unchanged.
            assertEquals("0 " + String.format(login, userinfos[i]), results.get(i));
        }
        assertEquals("1 not support", results.get(3));
        assertEquals("1 not support", results.get(4));
        assertEquals("not support", ShadowToast.getTextOfLatestToast());
        // The switch with no platform fails with code 1 and empty data; six results in all means
        // each call reported exactly once.
        assertEquals("1 ", results.get(5));
        assertEquals(6, results.size());
    }

    private static String indulge(int realNameAuthLevel, int isRealNameAuth, int indulge) {
        return "{\"indulge\":{\"realNameAuthLevel\":" + realNameAuthLevel + ",\"indulgeLevel\":0,\"indulge\":" + indulge
                + ",\"isRealNameAuth\":" + isRealNameAuth + ",\"isAdult\":1,\"age\":30,\"sdkInfo\":\"\"}}";
    }
}
