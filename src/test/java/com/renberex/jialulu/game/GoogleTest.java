/*
 * Tests the Google channel: Play billing pays and the consumption of purchases, the product query,
 * a leftover purchase settled after login, Google sign-in from the chooser, the in-app review
 * request, and the asset pack activity that copies packs before starting the game. Script results
 * are gathered from CocosJavascriptJavaBridge into evaluated and found by their NativeMgr.backCall
 * prefix with result, which polls through waitFor. Static switches on BillingClient, GoogleSignIn
 * and ReviewManager choose outcomes and are reset after every test, and ServerStandIn.store holds
 * the orders whose verified flag the tests read.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.TransDataCallback;
import com.dh.platform.channel.google.DHPlatform2google;
import com.dh.platform.channel.google.DHSPUtils;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.play.assetspack.ui.AssetsPackActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.review.ReviewManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    /**
     * A pay request for jialulu_gem_300, one unit at price 4 in USD; one test swaps the product id
     * to reach the unknown-product failure.
     */
    private static final String PAY = "{\"productId\":\"jialulu_gem_300\",\"price\":\"4\",\"buyNum\":\"1\",\"roleId\":\"r1\","
            + "\"roleName\":\"Ann\",\"areaId\":\"1\",\"proName\":\"300 Gems\",\"rat\":\"1\",\"memoId\":\"m1\",\"currency\":\"USD\"}";
    private final List<String> evaluated = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Kept so a test can tear the activity down and then build a new one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        BillingClient.paid = false;
        GoogleSignIn.cancel = false;
        ReviewManager.unavailable = false;
    }

    private MainActivity start() throws Exception {
        ServerStandIn.start();
        CocosJavascriptJavaBridge.sink = evaluated::add;
        // Set before the activity is built, so startup already sees it.
        MyReflex.clientInit = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A condition that never holds makes waitFor run its full second, letting startup work
        // settle.
        waitFor(() -> false, 1000);
        return activity;
    }

    /**
     * Each round advances the main looper's clock by 50 ms and sleeps 50 ms, until done holds or
     * ms is spent; 3000 gives at most 60 rounds. A timeout returns silently, so callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done, int ms) throws InterruptedException {
        for (int t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Waits up to five seconds for a script call containing prefix and returns the first such; on
     * timeout it returns "none: " plus everything received, which then shows in the failing
     * assertion.
     */
    private String result(String prefix) throws InterruptedException {
        waitFor(() -> evaluated.stream().anyMatch(s -> s.contains(prefix)), 5000);
        return evaluated.stream().filter(s -> s.contains(prefix)).findFirst().orElse("none: " + evaluated);
    }

    @Test
    public void payUnpaidFailsThenPaidIsVerifiedAndConsumed() throws Exception {
        start();
        MyReflex.doLogin();
        result("backCall('1','0'");
        // Cleared so the next searches see only results of the pay.
        evaluated.clear();
        MyReflex.doPay(PAY);
        String unpaid = result("backCall('2','1'");
        // An unpaid purchase is reported as request 2 code 1 with isCancel and retryCounts 0; the
        // deep escaping comes from JSON inside JSON inside the script string.
        assertTrue(unpaid, unpaid.contains("isCancel\\\":\\\"true") && unpaid.contains("{\\\\\\\"retryCounts\\\\\\\":0}"));

        evaluated.clear();
        BillingClient.paid = true;
        MyReflex.doPay(PAY);
        String paid = result("backCall('2','0'");
        // Pulls the DH-prefixed order number out of the escaped sdkServerOrder field, so
        // sdkServerOrder\":\"DH123 gives DH123.
        String order = paid.replaceAll(".*sdkServerOrder\\\\\":\\\\\"(DH\\d+).*", "$1");
        // Consuming the purchase removes it from BillingClient.owned.
        waitFor(BillingClient.owned::isEmpty, 3000);
        assertTrue(BillingClient.owned.isEmpty());
        // The server's stored order for that number must be marked verified.
        assertEquals(true, ((JSONObject) ServerStandIn.store.get("order:" + order)).optBoolean("verified"));
        // the paid pay is reported to Adjust as its revenue event
        waitFor(() -> com.adjust.sdk.Adjust.events.stream().anyMatch(e -> e.revenue != null && "USD".equals(e.currency)), 3000);
        assertTrue(com.adjust.sdk.Adjust.events.toString(),
                com.adjust.sdk.Adjust.events.stream().anyMatch(e -> e.revenue != null && "USD".equals(e.currency) && e.orderId != null));
    }

    @Test
    public void payAfterTheGameActivityIsRecreatedReachesPlay() throws Exception {
        start();
        // the activity goes (its billing connection is ended) and the game comes back
        controller.pause().stop().destroy();
        // start builds a new controller and activity; the pay below must still reach billing and
        // succeed.
        start();
        MyReflex.doLogin();
        result("backCall('1','0'");
        evaluated.clear();
        BillingClient.paid = true;
        MyReflex.doPay(PAY);
        String paid = result("backCall('2','");
        assertTrue(paid, paid.startsWith("NativeMgr.backCall('2','0'"));
        waitFor(BillingClient.owned::isEmpty, 3000);
    }

    @Test
    public void querySkuListsTheCatalogueAndAnUnknownProductCannotBePaid() throws Exception {
        start();
        // The product query answers request 20 with catalogue items and prices, leaving out the
        // unknown id.
        MyReflex.querySKU("no_such_gem", false);
        String skus = result("backCall('20','0'");
        assertTrue(skus, skus.contains("jialulu_gem_980") && skus.contains("$14.99") && !skus.contains("no_such_gem"));
        MyReflex.doLogin();
        result("backCall('1','0'");
        BillingClient.paid = true;
        // Even with payment on, an unknown product fails with code 1, and the failure still
        // carries the server order.
        MyReflex.doPay(PAY.replace("jialulu_gem_300", "no_such_gem"));
        String failed = result("backCall('2','1'");
        assertTrue(failed, !failed.startsWith("none") && failed.contains("sdkServerOrder"));
    }

    @Test
    public void leftPurchaseIsVerifiedAndConsumedAfterLogin() throws Exception {
        MainActivity activity = start();
        // an order the pay flow created and kept (DHGooglePay's order step), whose purchase was never consumed
        DHPlatform.getInstance().getSDKCfg().createTransData(activity, DHJsonUtils.fromJson("{\"uid\":\"7\",\"proId\":\"jialulu_gem_60\",\"price\":\"1\",\"currency\":\"USD\"}", DHPlatformPayInfo.class), new TransDataCallback() {
            @Override
            public void onResult(DHTransData data) {
                DHSPUtils.getInstance(activity).putPayInfo(data.getOrderInfo());
                BillingClient.owned.add(Purchase.of(data.getProid(), data.getUserid(), data.dhorder));
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        waitFor(() -> !BillingClient.owned.isEmpty(), 3000);
        // The purchase's account identifier carries the order number used as the store key.
        JSONObject order = (JSONObject) ServerStandIn.store.get("order:" + BillingClient.owned.get(0).getAccountIdentifiers().getObfuscatedProfileId());
        // Setting the game user info with SDK_LOGIN is what leads to the leftover purchase being
        // consumed and its order verified.
        DHPlatform2google.getInstance().setGameUserInfo(activity, "SDK_LOGIN", new DHPlatformGameUserInfo());
        waitFor(BillingClient.owned::isEmpty, 3000);
        assertTrue(BillingClient.owned.isEmpty());
        waitFor(() -> order.optBoolean("verified"), 3000);
        assertTrue(order.optBoolean("verified"));
    }

    @Test
    public void googleSignInFromChooserCancelledThenSignedIn() throws Exception {
        MainActivity activity = start();
        MyReflex.doLogin();
        result("backCall('1','0'");
        GoogleSignIn.cancel = true;
        pickGoogle(activity);
        // switchAccount's callback only logs what it gets (the game script is not told)
        waitFor(() -> false, 1000);
        // The cancelled sign-in shows only in the log, with code 1, status 1 and isCancel true.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Code:1;Ok: 1;d:{\"channelType\":\"google\",\"isCancel\":\"true\"}")));
        evaluated.clear();
        GoogleSignIn.cancel = false;
        pickGoogle(activity);
        // The second pick succeeds, and the script gets a login result for Google.
        String in = result("backCall('1','0'");
        assertTrue(in, in.contains("channelType\\\":\\\"google") && in.contains("LoginType_google"));
    }

    /** The user picks Google (row 0) in the sign-in chooser that switchAccount opens. */
    private void pickGoogle(MainActivity activity) throws InterruptedException {
        MyReflex.switchAccount();
        // Half a second lets the chooser show; earlier dialogs stay in getShownDialogs, so the
        // loop keeps the last showing one that holds dh_signin_list.
        waitFor(() -> false, 500);
        int id = activity.getResources().getIdentifier("dh_signin_list", "id", activity.getPackageName());
        ListView list = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().findViewById(id) != null) {
                list = d.getWindow().getDecorView().findViewById(id);
            }
        }
        // If no chooser is showing, list is still null and the click throws, failing the test.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
    }

    @Test
    public void reviewFlowCompletes() throws Exception {
        MainActivity activity = start();
        // With empty JSON the review flow runs; request 40 with code 0 and "success" means it
        // completed.
        DHPlatform2google.getInstance().execExtended(activity, "{}", (code, status, data) -> results.add(code + "," + status + "," + data));
        waitFor(() -> !results.isEmpty(), 3000);
        assertEquals("[40,0,success]", results.toString());
    }

    @Test
    public void reviewWithoutReviewInfoAndSignInWithoutResultDataAreReportedFailures() throws Exception {
        MainActivity activity = start();
        ReviewManager.unavailable = true;
        DHPlatform2google.getInstance().execExtended(activity, "{}", (code, status, data) -> results.add(code + "," + status + "," + data));
        waitFor(() -> !results.isEmpty(), 3000);
        // Without review info, request 40 reports code 1 with the failure message.
        assertEquals("[40,1,获取评价信息失败]", results.toString());
        // the sign-in screen is torn down without giving its result data
        DHPlatform2google.getInstance().initLogin(activity, (code, status, data) -> results.add(code + "," + status + "," + data));
        // A cancelled result with null data for the sign-in request code yields a login failure
        // whose errMsg is no sign-in result, as the second entry of results.
        DHPlatform2google.getInstance().onActivityResult(activity, DHPlatform2google.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertTrue(results.toString(), results.get(1).startsWith("1,1,{") && results.get(1).contains("\"errMsg\":\"no sign-in result\""));
    }

    @Test
    public void aPackThatFailsIsFetchedOnTryAgainAndOneWhoseCopyFailsIsKeptNotInstalled() throws Exception {
        // Marks the packs as not installed so the activity fetches them instead of starting the
        // game at once.
        CacheManager.put("dhpatch_installed", "false");
        File source = Files.createTempDirectory("packs").toFile();
        // The source directory is empty at first, so FastFollow1 cannot be fetched and the failure
        // dialog appears.
        AssetPackManagerFactory.source = source;
        AssetsPackActivity activity = Robolectric.buildActivity(AssetsPackActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game's resources could not be downloaded.", shadowOf(failed).getMessage().toString());

        // Now the pack exists, so the positive button's try again can fetch it.
        new File(source, "FastFollow1").mkdirs();
        Files.write(new File(source, "FastFollow1/level2.txt").toPath(), "level two".getBytes("UTF-8"));
        // a folder stands where the pack's file goes, so its copy fails
        File target = new File("/data/data/" + activity.getPackageName() + "/files/dhpatch/assets/level2.txt");
        target.mkdirs();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing, 3000);
        // The blocking folder is removed so it does not stay behind after the test.
        target.delete();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The game is started anyway, but dhpatch_installed stays false and the fetched pack is
        // kept at its location.
        assertEquals("false", CacheManager.getString("dhpatch_installed"));
        AssetPackLocation kept = AssetPackManagerFactory.getInstance(activity).getPackLocation("FastFollow1");
        assertNotNull(kept);
        // Deletes the kept pack's files after the test.
        AssetsPackActivity.deleteDirectory(new File(kept.assetsPath()));
    }

    @Test
    public void assetPacksAreFetchedAndCopiedThenInstalledPacksStartTheGameAtOnce() throws Exception {
        File source = Files.createTempDirectory("packs").toFile();
        new File(source, "FastFollow1").mkdirs();
        Files.write(new File(source, "FastFollow1/level1.txt").toPath(), "level one".getBytes("UTF-8"));
        AssetPackManagerFactory.source = source;
        AssetsPackActivity activity = Robolectric.buildActivity(AssetsPackActivity.class).setup().get();
        waitFor(activity::isFinishing, 3000);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful copy sets dhpatch_installed to true and puts the pack's files under
        // files/dhpatch/assets.
        assertEquals("true", CacheManager.getString("dhpatch_installed"));
        assertTrue(new File("/data/data/" + activity.getPackageName() + "/files/dhpatch/assets/level1.txt").isFile());

        // With dhpatch_installed true, the second activity is already finishing after setup and
        // starts the game without fetching.
        AssetsPackActivity again = Robolectric.buildActivity(AssetsPackActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
