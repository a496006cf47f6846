package com.dh.platform.channel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.renberex.jialulu.game.MainActivity;
import com.renberex.jialulu.game.MyReflex;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.channel.tools.binding.DHBindingPhone;
import com.dh.platform.entities.DHMediaUploadBean;
import com.dh.platform.utils.DHMediaUploadUtils;
import com.netease.nis.captcha.Captcha;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dh.platform.entities.LoginReturn;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.platform.widget.splash.NoticeDialog;
import com.dh.platform.widget.splash.ReconfirmDialog;
import com.dh.platform.widget.splash.UserAgreedDialog;

import com.dh.platform.utils.WebLinkHelper;

import android.os.Bundle;
import com.dh.platform.channel.tools.binding.DHBindingPhoneDialog;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import org.robolectric.android.controller.ActivityController;
import standin.AccountRoutes;
import standin.GuestRoutes;
import standin.ServerStandIn;

/**
 * The tools channel as the game reaches it (MyReflex exec JSON) and its SDK entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Script strings the bridge was asked to evaluate, in order.
     */
    private final List<String> evaluated = new ArrayList<>();
    private MainActivity game;
    /**
     * Numeric account id of the guest signed in by signIn.
     */
    private String accountid;

    @BeforeClass
    public static void server() throws Exception {
        ServerStandIn.start();
    }

    @Before
    public void signIn() throws Exception {
        CocosJavascriptJavaBridge.sink = evaluated::add;
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        MyReflex.doLogin();
        settle();
        // Assumes the last evaluated string is the login callback. Its JSON is backslash-escaped,
        // so the regex matches accountid\":\" followed by digits; "...accountid\":\"1234\"..."
        // gives "1234".
        String login = evaluated.get(evaluated.size() - 1);
        accountid = login.replaceAll(".*accountid\\\\\":\\\\\"(\\d+).*", "$1");
    }

    private static void settle() {
        // Thirty rounds give 1.5 s of main-looper time and 0.6 s of real sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The web page the game asked for, started as Android would. */
    private WebView page() {
        // getNextStartedActivity removes the intent from the queue, so each call needs a page
        // started since the previous one; the activity built from it loads the URL into its
        // WebView.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(DHWebviewDialog.class, intent).setup().get();
        return a.findViewById(DHResourceUtils.getId("dh_fragment_webview", a));
    }

    @Test
    public void questionaryOpensSurveyWithGameAndLoginParameters() throws Exception {
        // Role data for "enterServer"; the survey URL below takes roleId r42, areaId 7 and
        // roleName Mira from here, not the r7 and 3 passed to questionary.
        MyReflex.setGameUserInfo("{\"areaId\":\"7\",\"areaName\":\"East\",\"roleId\":\"r42\",\"roleName\":\"Mira\",\"roleLevel\":\"1\","
                + "\"roleVipLevel\":\"0\",\"guildId\":\"\",\"roleBalance\":\"0\",\"roleCTime\":\"0\"}", "enterServer");
        MyReflex.questionary("{\"nick\":\"Ann\",\"roleId\":\"r7\",\"level\":\"12\",\"areaId\":\"3\",\"serverId\":\"5\",\"surveyId\":\"s42\"}");
        settle();
        WebView web = page();
        String url = shadowOf(web).getLastLoadedUrl();
        // Survey id and nick come from the questionary JSON, the account id from the login, and a
        // token is appended.
        assertTrue(url, url.contains("survey_id=s42") && url.contains("nick=Ann") && url.contains("accountid=" + accountid) && url.contains("&token="));
        assertTrue(url, url.contains("&roleId=r42&areaId=7&roleName=Mira&") && url.contains("&login_type=LoginType_Quick_Visitor&"));
        String token = Uri(url, "token");
        assertEquals(token, AccountRoutes.accounts().get(accountid).getString("webToken"));
        // The page exposes a JavaScript interface under "CDLAndroid"; calling its findSigninInfo
        // by reflection returns the signed-in session as JSON.
        Object bridge = shadowOf(web).getJavascriptInterface("CDLAndroid");
        JSONObject session = new JSONObject((String) bridge.getClass().getMethod("findSigninInfo").invoke(bridge));
        assertEquals(accountid, session.getString("accountid"));
    }

    private static String Uri(String url, String name) {
        // Returns the decoded value of one query parameter, or null when it is absent.
        return android.net.Uri.parse(url).getQueryParameter(name);
    }

    @Test
    public void deletionPageResultReachesGame() throws Exception {
        MyReflex.logoutAccount();
        settle();
        WebView web = page();
        String url = shadowOf(web).getLastLoadedUrl();
        // Simulates the deletion page navigating to its result URL; the trailing ret value decides
        // the result sent to the game.
        String result = "http://127.0.0.1:18080/tools/destroyAccount.html?mod=destroyAccountResult&userid=" + accountid + "&token=" + Uri(url, "token") + "&ret=";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result + "1");
        settle();
        // ret=1 is reported to the game as request 101, result 1, "back fail".
        assertEquals("NativeMgr.backCall('101','1','back fail')", evaluated.get(evaluated.size() - 1));

        MyReflex.logoutAccount();
        settle();
        web = page();
        // Each opening of the page gets its own token, so the first page's token is swapped for
        // the one the second page loaded before sending ret=0.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result.replaceAll("token=\\w+", "token=" + Uri(shadowOf(web).getLastLoadedUrl(), "token")) + "0");
        settle();
        assertEquals("NativeMgr.backCall('101','0','ok')", evaluated.get(evaluated.size() - 1));
    }

    private final List<String> results = new ArrayList<>();
    /**
     * Each SDK callback is recorded as "code,result,data"; result(code) requires the latest to be
     * a success for that code and parses the JSON that starts at its first '{'.
     */
    private final IDHSDKCallback record = (code, result, data) -> results.add(code + "," + result + "," + data);

    /** The code in the last SMS the server sent. */
    private String sms = "";

    private JSONObject result(int code) throws Exception {
        String last = results.get(results.size() - 1);
        assertTrue(last, last.startsWith(code + ",0,"));
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void phoneSendBindQuery() throws Exception {
        ServerStandIn.log = s -> { if (s.startsWith("sms ")) sms = s.substring(s.length() - 6); };
        DHBindingPhone.query(game, new JSONObject(), record);
        settle();
        // Before binding, query answers with success "2"; sending the SMS answers "1".
        assertEquals("2", result(101).getString("success"));
        DHBindingPhone.send(game, new JSONObject().put("mobile", "13912345678"), record);
        settle();
        assertEquals("1", result(102).getString("success"));
        // A code with an extra leading character is wrong, so bind reports success "2"; the
        // correct code returns the bound number.
        DHBindingPhone.bind(game, new JSONObject().put("mobile", "13912345678").put("code", "x" + sms), record);
        settle();
        assertEquals("2", result(103).getString("success"));
        DHBindingPhone.bind(game, new JSONObject().put("mobile", "13912345678").put("code", sms), record);
        settle();
        assertEquals("13912345678", result(103).getString("bindPhone"));
        DHBindingPhone.query(game, new JSONObject(), record);
        settle();
        assertEquals("13912345678", result(101).getString("bindPhone"));
    }

    private View find(String id) {
        // The binding dialog is a fragment under the tag "dialog".
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        return dialog.getDialog().findViewById(DHResourceUtils.getId(id, game));
    }

    @Test
    public void bindingDialogCaptchaThenThreeWrongCodes() throws Exception {
        ServerStandIn.log = s -> { if (s.startsWith("sms ")) sms = s.substring(s.length() - 6); };
        DHBindingPhone.delegate(game, new JSONObject().put("connect", "r7"), record);
        settle();
        ((EditText) find("dhsdk_view_binding_edittext_phone")).setText("13812345678");
        // With the captcha failing, the first "next" sends nothing but leaves the button enabled
        // for another try.
        Captcha.pass = false;
        find("dhsdk_view_binding_edittext_next").performClick();
        settle();
        Captcha.pass = true;
        assertTrue(find("dhsdk_view_binding_edittext_next").isEnabled());
        find("dhsdk_view_binding_edittext_next").performClick();
        settle();
        assertTrue(ServerStandIn.seen.get(ServerStandIn.seen.size() - 1).body.contains("connectrole=r7"));
        // While the resend countdown runs, the timer view is not clickable.
        assertFalse(find("dhsdk_binding_phone_time").isClickable());
        for (int i = 0; i < 3; i++) {
            ((EditText) find("dhsdk_view_edittext_code_input")).setText(sms.equals("000000") ? "111111" : "000000");
            settle();
        }
        // The third wrong code ends the binding with request 103, result 1, and this message.
        assertEquals("103,1,验证码多次输入错误", results.get(results.size() - 1));
        // Opening the dialog again with null data, then closing it, reports 103 with result 1 and
        // the cancel message.
        DHBindingPhone.delegate(game, null, record);
        settle();
        find("dhsdk_binding_icon_close").performClick();
        assertEquals("103,1,用户取消绑定", results.get(results.size() - 1));
    }

    @Test
    public void mediaUploadPayCappedByServer() throws Exception {
        ServerStandIn.store.put("mediaUploadCap", 10.0);
        MyReflex.setGameUserInfo("{\"areaId\":\"3\",\"areaName\":\"a\",\"roleId\":\"r7\",\"roleName\":\"Ann\",\"roleLevel\":\"1\","
                + "\"roleVipLevel\":\"0\",\"guildId\":\"\",\"roleBalance\":\"0\",\"roleCTime\":\"0\"}", "enterServer");
        settle();
        DHMediaUploadBean order = new DHMediaUploadBean(2, 600, 1, "o1");
        DHMediaUploadUtils.uploadMediaUploadPay(order, record);
        settle();
        DHMediaUploadUtils.uploadMediaUploadPay(order, record);
        settle();
        DHMediaUploadUtils.uploadMediaUploadPay(order, record);
        settle();
        // The first two calls are granted 6 and 4, which add up to the cap of 10, so the third
        // identical order is refused with result 1 and null data.
        assertEquals("[107,0,6, 107,0,4, 107,1,null]", results.toString());
        // The upload request must carry the signed-in account's id as accountId.
        assertTrue(ServerStandIn.seen.stream().anyMatch(r -> r.path.equals("/tools/mediaUploadPay") && r.body.contains("\"accountId\":\"" + accountid + "\"")));
    }

    private View in(String tag, String id) {
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(DHResourceUtils.getId(id, game));
    }

    private static TextView text(View v) {
        // A TextView passed in is returned as is. Below it, the search goes depth-first and
        // returns the first descendant TextView whose text is Spanned, or null.
        if (v instanceof TextView) return (TextView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((android.view.ViewGroup) v).getChildAt(i));
            if (t != null && t.getText() instanceof Spanned) return t;
        }
        return null;
    }

    /** The activation dialog for this device's guest account, whose activation now asks for code. */
    private ActivationCodeDialog activation(String code) throws Exception {
        GuestRoutes.setState("unactivated", code);
        LoginReturn login = new LoginReturn();
        login.setAccountid(accountid);
        login.setAccount("guest" + accountid);
        ActivationCodeDialog activation = ActivationCodeDialog.newInstance(login);
        activation.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
            public void onSuccess() { results.add("activated"); }
            public void onFail() { results.add("activation closed"); }
        });
        return activation;
    }

    @Test
    public void consentAndActivationDialogsReportTheirButtons() throws Exception {
        NoticeDialog notice = NoticeDialog.newInstance("", "");
        notice.setMessageListener(new NoticeDialog.MessageListener() {
            public void onSuccess(int code, String msg) { results.add("notice " + code + " " + msg); }
            public void onFail(String msg) { results.add("notice fail " + msg); }
        });
        notice.showDialog(game, "notice");
        settle();
        TextView agreement = text(in("notice", "dh_dialog_health_game_content"));
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        settle();
        assertTrue(game.getFragmentManager().findFragmentByTag("PrivacyPolicyTipsDialog") != null);
        in("notice", "dh_dialog_btn_1").performClick();
        // Button 1 reports code 1 "fail" and button 2 code 0 "ok", in that order in the expected
        // list.
        in("notice", "dh_dialog_btn_2").performClick();
        settle();

        UserAgreedDialog agreed = UserAgreedDialog.newInstance(100, "", "");
        agreed.setMessageListener((code, msg) -> results.add("agreed " + code));
        agreed.showDialog(game, "agreed");
        settle();
        in("agreed", "dh_dialog_btn_1").performClick();
        settle();
        ReconfirmDialog again = ReconfirmDialog.newInstance("", "");
        again.setMessageListener((code, msg) -> results.add("reconfirm " + code));
        again.showDialog(game, "again");
        settle();
        in("again", "dh_dialog_btn_2").performClick();
        settle();

        ActivationCodeDialog activation = activation("A1B2");
        activation.showDialog(game, "activation");
        settle();
        ((EditText) in("activation", "dh_edittext_activation")).setText("WRONG");
        in("activation", "dh_btn_activation").performClick();
        settle();
        ((EditText) in("activation", "dh_edittext_activation")).setText("A1B2");
        in("activation", "dh_btn_activation").performClick();
        settle();
        assertEquals("[notice 1 fail, notice 0 ok, agreed 11, reconfirm 30, activated]", results.toString());
    }

    @Test
    public void linksWithTokenConfiguredPageAndLoginWebDialog() throws Exception {
        WebLinkHelper.openLinkWithToken(game, "{\"url\":\"http://127.0.0.1:18080/tools/questionnaire.html\",\"target_appid\":\"2002\",\"survey_id\":\"s1\"}",
                new WebLinkHelper.ResultListener() {
                    public void onSuccess(int code, String msg) { results.add(code + " " + msg); }
                    public void onFail(String msg) { results.add("fail " + msg); }
                });
        settle();
        String url = results.get(0);
        // Success is code 1 with the built URL: token first, then accountid, then the remaining
        // JSON fields in their order.
        assertTrue(url, url.startsWith("1 http://127.0.0.1:18080/tools/questionnaire.html?token=") && url.contains("&accountid=" + accountid)
                && url.contains("&target_appid=2002&survey_id=s1"));
        // Strips the leading "1 " before reading the token, which must equal the account's
        // webToken.
        assertEquals(Uri(url.substring(2), "token"), AccountRoutes.accounts().get(accountid).getString("webToken"));

        // A configured key opens its URL through an Intent and returns true; an unknown key
        // returns false.
        assertTrue(WebLinkHelper.openConfiguredUrl(game, "destroyAccount"));
        assertEquals("http://127.0.0.1:18080/tools/destroyAccount.html", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(WebLinkHelper.openConfiguredUrl(game, "nothing"));
        assertTrue(WebLinkHelper.openUrlInBrowser(game, "https://127.0.0.1/x"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());

        WebDialog login = new WebDialog(game, "http://127.0.0.1:18080/faq/index.html");
        login.setMessageListener(new MessageListener() {
            public void onSuccess(int code, String msg) { results.add("login " + code + " " + msg); }
            public void onFail(int code, String msg) { results.add("login fail " + msg); }
        });
        login.show();
        // The WebView sits somewhere inside the dialog window, so the decor view is searched for
        // it.
        WebView web = (WebView) find(login.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/cb?mod=callbackLogin&ret=0");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/cb?mod=callbackLogin&ret=3");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/cb?mod=callbackGame");
        // callbackLogin with ret 0 succeeds, any other ret fails with "back fail", and a callback
        // without ret fails with "ret is null"; index 0, the link result, is skipped.
        assertEquals("[login 0 ok, login fail back fail, login fail ret is null]", results.subList(1, results.size()).toString());
    }

    private static View find(View v) {
        // Depth-first search returning the first WebView found, or null.
        if (v instanceof WebView) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View w = find(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void linkWithTokenAfterAFailedOneAndGameParametersKeepTheirEncoding() throws Exception {
        WebLinkHelper.ResultListener listener = new WebLinkHelper.ResultListener() {
            public void onSuccess(int code, String msg) { results.add(code + " " + msg); }
            public void onFail(String msg) { results.add("fail " + msg); }
        };
        // With the server stopped, fetching the token fails and the listener gets an empty
        // message.
        ServerStandIn.stop();
        WebLinkHelper.openLinkWithToken(game, "{\"url\":\"http://127.0.0.1:18080/tools/questionnaire.html\",\"target_appid\":\"2002\",\"survey_id\":\"s1\"}", listener);
        settle();
        ServerStandIn.start();
        WebLinkHelper.openLinkWithToken(game, "{\"url\":\"http://127.0.0.1:18080/tools/questionnaire.html\",\"target_appid\":\"2002\"}", listener);
        settle();
        WebLinkHelper.openWithParams(game, "questionnaire", "{\"roleName\":\"Mira%20%26%20Co\"}", listener);
        settle();
        assertEquals("fail ", results.get(0));
        // The second link has no survey_id of its own, and none is carried over from the failed
        // call.
        assertFalse(results.get(1), results.get(1).contains("survey_id"));
        // Parameters that are already percent-encoded are passed on unchanged, not encoded again.
        assertTrue(results.get(2), results.get(2).contains("&roleName=Mira%20%26%20Co&"));
    }

    private static View in(Activity host, String tag, String id) {
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(DHResourceUtils.getId(id, host));
    }

    @Test
    public void dialogsCloseWhenAskedEarlyAndOutliveTheirActivitysSavedState() throws Exception {
        UserAgreedDialog early = UserAgreedDialog.newInstance(100, "", "");
        early.showDialog(game, "early");
        // dismissDialog comes right after showDialog, before the fragment transaction has run, yet
        // no "early" fragment remains once the looper settles.
        early.dismissDialog();
        PrivacyPolicyTipsDialog tips = PrivacyPolicyTipsDialog.newInstance("http://127.0.0.1:18080/tools/questionnaire.html");
        tips.showDialog(game, "tips");
        settle();
        assertEquals(null, game.getFragmentManager().findFragmentByTag("early"));
        tips.hideDialog();
        // A hidden dialog shows again through reShowDialog.
        tips.reShowDialog();
        assertTrue(tips.getDialog().isShowing());

        // replies that come after the activity saved its state; then the system restores the dialogs
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Activity host = first.get();
        UserAgreedDialog.newInstance(100, "", "").showDialog(host, "agreed");
        ReconfirmDialog.newInstance("", "").showDialog(host, "again");
        activation("C3D4").showDialog(host, "activation");
        new DHBindingPhoneDialog("r7", record).show(host.getFragmentManager(), "dialog");
        settle();
        ((EditText) in(host, "activation", "dh_edittext_activation")).setText("C3D4");
        // No settle follows these clicks, so the server replies arrive only after the state save
        // below.
        in(host, "activation", "dh_btn_activation").performClick();
        ((EditText) in(host, "dialog", "dhsdk_view_binding_edittext_phone")).setText("13912345670");
        Captcha.pass = true;
        in(host, "dialog", "dhsdk_view_binding_edittext_next").performClick();
        Bundle state = new Bundle();
        first.pause().saveInstanceState(state).stop();
        settle();
        // The activation reply that landed after the state save still reaches the callback; the
        // binding's next step adds nothing to results.
        assertEquals("[activated]", results.toString());
        // The new activity is built from the saved bundle, and the fragment manager must recreate
        // each of the four dialogs under its tag.
        Activity restored = Robolectric.buildActivity(Activity.class).setup(state).get();
        for (String tag : new String[] {"agreed", "again", "activation", "dialog"}) {
            assertTrue(tag, restored.getFragmentManager().findFragmentByTag(tag) != null);
        }
    }
}
