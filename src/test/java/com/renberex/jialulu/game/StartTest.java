/*
 * Robolectric tests that launch MainActivity and check what it sends to the game script, which
 * setUp captures by pointing CocosJavascriptJavaBridge.sink at the evaluated list. Each test
 * starts with MyReflex.clientInit false and the saved default locale, which tearDown restores. The
 * tests cover the splash image per locale, the first-launch marker in the "PersonData"
 * preferences, SDK results held back until login, and MyReflex utility calls checked against
 * Robolectric shadows.
 */
package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DHSDKHelper;
import com.dh.framework.manager.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Every string handed to the bridge sink, in arrival order, so tests can assert on the exact
     * script text.
     */
    private final List<String> evaluated = new ArrayList<>();
    /**
     * The default locale from before the test, so tests that change it cannot affect later ones.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        CocosJavascriptJavaBridge.sink = evaluated::add;
        // Reset before each test; a test that needs it true sets it before calling start.
        MyReflex.clientInit = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the launch posted to the main looper, such as SDK callbacks, before anything
        // is asserted.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startShowsSplashStoresFirstLaunchAndInitResultReachesScript() {
        // Set before start so the launch sees it; the init-ok backCall asserted below depends on
        // it.
        MyReflex.clientInit = true;
        MainActivity activity = start();

        // Under the default English locale the English splash drawable is shown.
        assertEquals(R.drawable.bg_logo_en, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
        String marker = activity.getSharedPreferences("PersonData", 0).getString("isFirst", "");
        assertFalse(marker.isEmpty());
        assertTrue(evaluated.toString(), evaluated.contains("NativeMgr.backCall('0','0','init ok: { [1 : init ok] [2 : operation ok] "
                + "[3 : ] [4 : ] [5 : faq init ok] [6 : back init ok] [7 : ] [8 : ] }')"));
        assertTrue(DHSDKCallback.isInit);

        // once init has succeeded, back opens the SDK exit flow and its result reaches the script
        activity.onBackPressed();
        // The exit result is posted, so the looper must run before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(evaluated.toString(), evaluated.contains("NativeMgr.backCall('3','0','exit google')"));

        // A second launch must keep the stored marker rather than write a new one.
        start();
        assertEquals(marker, activity.getSharedPreferences("PersonData", 0).getString("isFirst", ""));
    }

    @Test
    public void chineseLocaleShowsTheChineseSplash() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(R.drawable.bg_logo_zh_tw, shadowOf(start().imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resultsReachScriptOnlyAfterLogin() {
        MainActivity activity = start();
        // Before login no result is forwarded, so evaluated stays empty.
        activity.mCallback.onDHSDKResult(4, 0, "loginout success");
        ShadowLooper.idleMainLooper();
        assertTrue(evaluated.isEmpty());

        MyReflex.doLogin();
        // a failed login carries no account id and is not forwarded; the app does not crash on it
        activity.mCallback.onDHSDKResult(1, 1, "login fail");
        // Quotes are backslash-escaped so the text stays inside the '...' literal: it's "out"
        // becomes it\'s \"out\".
        activity.mCallback.onDHSDKResult(4, 0, "it's \"out\"");
        ShadowLooper.idleMainLooper();
        assertTrue(evaluated.toString(), evaluated.contains("NativeMgr.backCall('4','0','it\\'s \\\"out\\\"')"));
        assertFalse(evaluated.toString(), evaluated.toString().contains("login fail"));
    }

    @Test
    public void aJoystickMotionGoesToTheEmptyGamePad() {
        // A move at (0, 0) whose source is set to joystick below.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        // False means no game pad consumed the event.
        assertFalse(DHSDKHelper.getInstance().dispatchGenericMotionEvent(stick));
    }

    @Test
    public void scriptUtilityCalls() {
        MainActivity activity = start();
        String marker = activity.getSharedPreferences("PersonData", 0).getString("isFirst", "");
        // An empty dev_uuid falls back to the first-launch marker.
        CacheManager.put("dev_uuid", "");
        assertEquals(marker, MyReflex.queryDHInfoByKey("dev_uuid"));
        CacheManager.put("dev_uuid", "abc");
        assertEquals("abc", MyReflex.queryDHInfoByKey("dev_uuid"));
        assertEquals("dhunion", MyReflex.queryDHInfoByKey("dh_channelName"));

        assertTrue(MyReflex.copyToClipboard("code-1"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MyReflex.vibrate(120);
        assertEquals(120, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());

        MyReflex.doJumpWeb("https://example.org/");
        // No activity resolves the ACTION_VIEW intent yet, so nothing is started; once the browser
        // ResolveInfo is registered, the same call starts it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        MyReflex.doJumpWeb("https://example.org/");
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        MyReflex.hideImageView();
        // The hide is posted to the main looper, so the view stays visible until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.imageView.getVisibility());

        // Locale.TAIWAN gives language "zh" and country "TW", which the two getters return.
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("zh", MyReflex.getDevLanguage());
        assertEquals("TW", MyReflex.getDevLanguageTag());
    }
}
