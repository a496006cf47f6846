/*
 * Routes SDK calls to one inner platform chosen at init by the dh_mode config entry, and adds a
 * guest-first login, a channel-link flow and a floating user-center ball on top of it. init must
 * run first: it sets mMode and mUnion, which most other methods check, and it restores isLogout
 * from the cache so that login can choose between the sign-in dialog and an automatic login. The
 * login paths fill mLoginResult and the stored login result. link, doLink and queryLinkedInfo
 * later read accountid, token, memo and region from them. Results travel back through nested
 * IDHSDKCallback wrappers that log, show or hide the float ball, and reshape the JSON before they
 * call the caller's callback.
 */
package com.dh.platform.channel.dhunion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginResultCallback;
import com.dh.platform.constants.ChannelCodes;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.entity.LoginData;
import com.dh.platform.channel.dhunion.ui.DHLinkDialog;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;
import com.dh.platform.channel.dhunion.ui.ui1.PreferencesStorageUtil;
import com.dh.platform.channel.dhunion.ui.ui2.DHSigninUnionDialog;
import com.dh.platform.channel.renberex.DHPlatform2renberex;
import com.dh.platform.login.LoginHelper;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.floatball.FloatBall;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade that picks one inner platform by the "dh_mode" config entry and routes login, link, pay,
 * logout and lifecycle calls through it. Mode 0 uses "dh", mode 1 uses "renberex", and any other
 * value leaves mUnion null, so most calls then fail or do nothing. The request codes reported back
 * are 0 init, 1 login, 2 pay, 3 exit, 4 logout, 22 real-name auth, 23 link and 24 linked-info
 * query. Result code 0 means success and 1 means failure.
 */
public class DHPlatform2dhunion extends IDHPlatformUnion {
    /**
     * The two dh_mode values that select an inner platform. Each switch on mMode treats any other
     * value as having no mode: it fails, shows nothing or does nothing.
     */
    private static final int OVERSEA = 0;
    private static final int DOMESTIC = 1;
    /**
     * Created eagerly, and the constructor is private, so getInstance hands out this one object.
     */
    private static DHPlatform2dhunion mDHPlatform2dhunion = new DHPlatform2dhunion();
    /**
     * Set only by init and cleared by onDestroy. A null here turns most public calls into failures
     * or no-ops.
     */
    private static IDHPlatformUnion mUnion = null;
    /**
     * Stays -1 until init reads dh_mode. After onDestroy it keeps its last value until the next
     * init.
     */
    private static int mMode = -1;
    /**
     * Session snapshot written by getCurrentLoginResult, updateGuestLoginResult,
     * updateGuestLinkResult and ssoRegisterAndLogin. doLink and queryLinkedInfo read its accountid
     * and token, so one of those writers must run before them.
     */
    private static DHPlatformLoginResult mLoginResult = null;
    /**
     * True from logout until the next login reported through login's internal callback. It is
     * mirrored in the cache under KEY_DHLOGOUT, and init reads it back from there.
     */
    private static boolean isLogout = false;
    /**
     * The most recent activity passed to a public entry point. showCenter, the float ball and
     * several nested callbacks use it instead of their own activity argument.
     */
    private Activity mActivity;
    /**
     * The init callback, kept only so that getDHSDKCallback can return it.
     */
    private IDHSDKCallback callback;
    /**
     * Stored as the text "true" or "false". Boolean.parseBoolean in init turns any other text, or
     * null, into false.
     */
    private final String KEY_DHLOGOUT = "dhLogoutState";

    public static DHPlatform2dhunion getInstance() {
        return mDHPlatform2dhunion;
    }

    private DHPlatform2dhunion() {
    }

    @Override
    public String sdkVersion() {
        return "1.1.5";
    }

    @Override
    public void init(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.callback = dhsdkCallback;
        // Drops any snapshot left from an earlier session. It is refilled by the next login path
        // or by getCurrentLoginResult.
        mLoginResult = null;
        String isLogoutStr = CacheManager.getString(KEY_DHLOGOUT);
        isLogout = Boolean.parseBoolean(isLogoutStr);
        // DATA is a Bundle, so getInt returns 0 when dh_mode is absent. A missing entry therefore
        // selects OVERSEA and the "dh" platform.
        mMode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode");

        switch (mMode) {
            case OVERSEA:
                mUnion = PlatformHelper.createPlatform("dh");
                break;
            case DOMESTIC:
                mUnion = PlatformHelper.createPlatform("renberex");
                break;
            default:
                mUnion = null;
                break;
        }

        if (mUnion != null) {
            // The inner init result is only logged and then forwarded unchanged, so request and
            // result codes come from the inner platform.
            mUnion.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    Log.d("DHPlatform2dhunion init callback: {" +
                            "requestCode:" + requestCode + "," +
                            "resultCode:" + resultCode + "," +
                            "resultData:" + resultData + "" +
                            "}");
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });

            // The ball is set up only when showCenter is true. Its click opens the mode's user
            // center, and the inner platform is then asked to hide its own float.
            if (showCenter()) {
                FloatBall.getInstance(mActivity).init(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserCenter(mActivity);
                    }
                });

                mUnion.hideFloat(activity);
            }
        } else {
            Log.d("DHPlatform2dhunion init callback: {" +
                    "requestCode:0," +
                    "resultCode:1," +
                    "resultData:init fail" +
                    "}");
            // With no inner platform, init reports request 0 with result 1. Later calls then see a
            // null mUnion.
            dhsdkCallback.onDHSDKResult(0, 1, "init fail");
        }
    }

    @Override
    public void setGameUserInfo(Activity activity, String subcommand, DHPlatformGameUserInfo gameUserInfo) {
        Log.d("DHUnion call setGameUserInfo " + subcommand);
        // Without an inner platform the game info is dropped and nothing is reported back.
        if (mUnion != null) {
            mUnion.setGameUserInfo(activity, subcommand, gameUserInfo);
        }
    }

    private boolean showCenter() {
        // Reads dh_mode from the config again rather than using mMode. dh_center defaults to true
        // only for OVERSEA. For example, dh_mode 1 with no dh_center gives false, and dh_mode 0
        // with no dh_center gives true.
        int mode = DHFramework.getInstance().getConf(mActivity).DATA.getInt("dh_mode");
        return DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_center", mode == OVERSEA);
    }

    private void autoLogin(Activity activity, IDHSDKCallback callback) {
        // getCurrentLoginResult also refreshes mLoginResult as a side effect. The stored session
        // is reused only if it has a non-empty timestamp; otherwise a fresh guest sign-in is made.
        DHPlatformLoginResult beforeLogin = getCurrentLoginResult(activity);

        if (beforeLogin != null && !DHTextUtils.isEmpty(beforeLogin.timestamp)) {
            String data = DHJsonUtils.toJson(beforeLogin);
            Log.d("DHPlatform2dhunion autoLogin callback: {" +
                    "requestCode:1," +
                    "resultCode:0," +
                    "resultData:" + data + "" +
                    "}");
            // The stored session JSON goes to LoginHelper.checkLogin, which reports through the
            // same callback as guestLogin would.
            LoginHelper.checkLogin(mActivity, data, callback);
        } else {
            guestLogin(activity, callback);
        }
    }

    private DHPlatformLoginResult getCurrentLoginResult(Activity activity) {
        DHPlatformLoginResult beforeLogin;
        // Returns the parsed stored record, not mLoginResult. On an empty record, or one that does
        // not parse, it returns null and leaves mLoginResult as it was.
        String loginResult = PlatformHelper.getLoginResult(activity);
        if (DHTextUtils.isEmpty(loginResult)) {
            beforeLogin = null;
        } else {
            beforeLogin = DHJsonUtils.fromJson(loginResult, DHPlatformLoginResult.class);

            if (beforeLogin != null) {
                // mLoginResult is pointed at the SDK config's login-result object, which is
                // cleared and then given each listed field of the stored record, so callers of
                // getLoginResult see the same values.
                mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                mLoginResult.clear();

                mLoginResult.account = beforeLogin.account;
                mLoginResult.accountid = beforeLogin.accountid;
                mLoginResult.token = beforeLogin.token;
                mLoginResult.accountview = beforeLogin.accountview;
                mLoginResult.guestid = beforeLogin.guestid;
                mLoginResult.mobileinfo = beforeLogin.mobileinfo;
                mLoginResult.logintype = beforeLogin.logintype;
                mLoginResult.sign = beforeLogin.sign;
                mLoginResult.timestamp = beforeLogin.timestamp;
                mLoginResult.memo = beforeLogin.memo;
                mLoginResult.bindChannel = beforeLogin.bindChannel;
                mLoginResult.userinfo = beforeLogin.userinfo;
                mLoginResult.channelType = beforeLogin.channelType;
                mLoginResult.region = beforeLogin.region;
            }
        }
        return beforeLogin;
    }

    public void guestLogin(final Activity activity, final IDHSDKCallback callback) {
        // Posts a quick guest sign-in and dispatches on the numeric result in the response. Every
        // branch except 5, 20 and 11035 reports request 1 on the caller's callback before
        // returning.
        DHHttpCallBack<String> httpCallBack = new DHHttpCallBack<String>(activity, "dh_handling") {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                GuestLoginData logindata = DHJsonUtils.fromJson(t, GuestLoginData.class);
                // A body that does not parse, or has no data block, is reported as failure with
                // "result is null" merged under channel type "guest".
                if (logindata == null || logindata.data == null) {
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
                    Log.d("DHPlatform2dhunion guestLogin callback: {" +
                            "requestCode:1," +
                            "resultCode:1," +
                            "resultData:" + t + "" +
                            "}");
                    String desMsg = DHPlatform.getMergeChannelTypeResult("guest", "result is null");
                    callback.onDHSDKResult(1, 1, desMsg);
                    return;
                }
                // The parsed response is serialized back to JSON. Several failure branches below
                // report it as their payload.
                String errorResult = new Gson().toJson(logindata);
                switch (logindata.result) {
                    // On result 1 the guest channel id becomes login_channelId in the cache.
                    // ssoLogin later compares that key with "2068".
                    case 1:
                        CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
                        // updateGuestLoginResult must run before the callback, because the
                        // callback serializes the mLoginResult it fills.
                        updateGuestLoginResult(activity, logindata);
                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:0," +
                                "resultData:" + DHJsonUtils.toJson(mLoginResult) + "" +
                                "}");
                        callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                        break;
                    // On result 5 no result is reported here. The sign-in dialog opens with the
                    // response's bindChannel list, and its outcome reaches the same callback.
                    case 5:
                        Log.d("DHPlatform2dhunion guestLogin callback: " + t);
                        showSigninCrossDialog(activity, logindata.bindChannel, callback);
                        break;
                    // On result 20 the registration dialog decides whether the guest session is
                    // accepted.
                    case 20:
                        guestRegisterAndLogin(activity, callback, t, logindata);
                        break;
                    // Codes 9000, 9001 and 9002 share one handling: they toast resultInfo when it
                    // is present and report failure with the serialized response.
                    case 9000:
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }

                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:" + errorResult + "" +
                                "}");
                        callback.onDHSDKResult(1, 1, errorResult);
                        break;
                    case 9001:
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }

                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:" + errorResult + "" +
                                "}");
                        callback.onDHSDKResult(1, 1, errorResult);
                        break;
                    case 9002:
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }

                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:" + errorResult + "" +
                                "}");
                        callback.onDHSDKResult(1, 1, errorResult);
                        break;
                    case 11035:
                        // Captured before the dialog opens because the continue button needs them
                        // later for the cancellogoff request.
                        final String accountid = logindata.data.accountid;
                        final String token = logindata.data.token;
                        // A two-button prompt. Cancel reports failure with a bean whose channel
                        // type is "guest". Continue posts action "cancellogoff" to the guesturl
                        // endpoint and, if that succeeds, starts guestLogin again from the
                        // beginning.
                        AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                .setTitle(DHResourceUtils.getString("dh_tips", activity))
                                .setMessage(DHResourceUtils.getString("dh_account_in_destory", activity))
                                .setNegativeButton(DHResourceUtils.getString("dh_cancel", activity), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                                    "requestCode:1," +
                                                    "resultCode:1," +
                                                    "resultData:destroy account" + "" +
                                                    "}");
                                            SDKCallbackBean resultData = new SDKCallbackBean();
                                            resultData.setErrMsg("destroy account cancel login");
                                            resultData.setChannelType("guest");
                                            callback.onDHSDKResult(1, 1,new Gson().toJson(resultData));
                                        }
                                    }
                                })
                                .setPositiveButton(DHResourceUtils.getString("dh_continue", activity), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ConcurrentHashMap.put throws NullPointerException on a
                                        // null value, so dh_appId, accountid and token must all be
                                        // non-null here.
                                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                                        params.put("action", "cancellogoff");
                                        params.put("appid", CacheManager.getString("dh_appId"));
                                        params.put("accountid", accountid);
                                        params.put("token", token);
                                        String url = DHUrl.queryUrl(activity, "guesturl", null);
                                        DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>(activity, false) {
                                            @Override
                                            public void onFailure(Throwable t, int errorNo, final String strMsg) {
                                                if (callback != null) {
                                                    Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                                            "requestCode:1," +
                                                            "resultCode:1," +
                                                            "resultData:destroy account" + "" +
                                                            "}");
                                                    SDKCallbackBean bean = new SDKCallbackBean();
                                                    bean.setErrMsg("destroy account login fail,"+strMsg);
                                                    bean.setErrCode(errorNo+"");
                                                    bean.setChannelType("guest");
                                                    callback.onDHSDKResult(1, 1,new Gson().toJson(bean));
                                                }
                                            }
                                            @Override
                                            public void onSuccess(final String cancellogoffRes) {
                                                Log.d("cancellogoff result: " + cancellogoffRes);
                                                try {
                                                    JSONObject result = new JSONObject(cancellogoffRes);
                                                    final int errCode = result.getInt("resultCode");

                                                    if (callback != null) {
                                                        if (errCode != 10000) {
                                                            SDKCallbackBean bean = new SDKCallbackBean();
                                                            bean.setErrMsg("destroy account login fail,"+cancellogoffRes);
                                                            bean.setErrCode(errCode+"");
                                                            bean.setChannelType("guest");
                                                            callback.onDHSDKResult(1, 1,new Gson().toJson(bean));
                                                        } else {
                                                            guestLogin(activity, callback);
                                                        }

                                                    }
                                                } catch (JSONException e) {
                                                    Log.e("DHPlatfromCfg loginCheck Exception:" + e.toString());
                                                    if (callback != null) {
                                                        SDKCallbackBean bean = new SDKCallbackBean();
                                                        bean.setErrMsg("destroy account login fail,"+cancellogoffRes);
                                                        bean.setChannelType("guest");
                                                        callback.onDHSDKResult(1, 1,new Gson().toJson(bean));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).create();
                        dialog.show();
                        break;
                    // On result 11036 the account state is toasted and the serialized response is
                    // reported as failure, with no way to retry.
                    case 11036:
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_account_destoryed", activity));

                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:" + errorResult + "" +
                                "}");
                        callback.onDHSDKResult(1, 1, errorResult);
                        break;
                    // Any result not matched above, including 0, shows the generic sign-in failure
                    // toast.
                    default:
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));

                        Log.d("DHPlatform2dhunion guestLogin callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:" + errorResult + "" +
                                "}");
                        callback.onDHSDKResult(1, 1, errorResult);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                DHUIHelper.showConnectionFailed(activity, strMsg);
                String desMsg = DHPlatform.getMergeChannelTypeResult("guest", strMsg);
                Log.d("DHPlatform2dhunion guestLogin callback: {" +
                        "requestCode:1," +
                        "resultCode:1," +
                        "resultData:" + strMsg + "" +
                        "}");
                callback.onDHSDKResult(1, 1, desMsg);
            }
        };

        // The callback's onStart is invoked directly after the request is issued, not by the post
        // call.
        DHAPI.quickSignin(activity, httpCallBack);

        httpCallBack.onStart();
    }

    private void updateGuestLoginResult(Activity activity, GuestLoginData logindata) {
        LoginData data = logindata.data;

        // Fills the SDK config's login-result object from the guest response. accountid and
        // timestamp become text by concatenation; for example an id of 12345 becomes "12345".
        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        mLoginResult.clear();

        mLoginResult.token = data.token;
        // isPureGuestLogin checks this exact value, so a guest session keeps the float ball
        // hidden.
        mLoginResult.logintype = "LoginType_Quick_Visitor";
        mLoginResult.guestid = "";
        mLoginResult.mobileinfo = data.mobileinfo;
        mLoginResult.account = data.account;
        mLoginResult.accountid = "" + data.id;
        mLoginResult.timestamp = "" + data.timestamp;
        mLoginResult.sign = data.sign;
        mLoginResult.accountview = data.accountview;
        mLoginResult.bindChannel = DHJsonUtils.toJson(logindata.bindChannel);
        mLoginResult.region = data.region;
        mLoginResult.userinfo = String.valueOf(data.userinfo);
        mLoginResult.channelType = "guest";

        // Persisting the session lets a later autoLogin reuse it, because the timestamp it stores
        // is non-empty whenever data.timestamp is.
        PlatformHelper.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));
        // The guest channel id comes from the dh_guestChannelId config entry. As a Bundle int it
        // is 0 when absent. doLink and ssoLoginCheck read it back through
        // PlatformHelper.getChannelId.
        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_guestChannelId");
        PlatformHelper.saveChannelId(activity, channelId);
        PreferencesStorageUtil.setLastLoginType(activity, -1);
    }

    private void updateGuestLinkResult(Activity activity, JSONObject logindata) {
        // optString returns "" for a missing key, so a partial link response leaves those fields
        // empty instead of null.
        String accountid = logindata.optString("uid");
        String account = logindata.optString("uname");
        String token = logindata.optString("token");
        String memo = logindata.optString("memo");
        String logintype = logindata.optString("logintype");
        String region = logindata.optString("region");
        String timestamp = logindata.optString("timestamp");
        String sign = logindata.optString("sign");
        String userinfo = logindata.optString("userinfo");

        // Replaces the guest session with the linked account from the link response. accountview
        // repeats uname. channelType is left unset here, and callbackBindResult adds it to the
        // payload when it is absent or empty.
        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        mLoginResult.clear();

        mLoginResult.token = token;
        mLoginResult.logintype = logintype;
        mLoginResult.guestid = "";
        mLoginResult.account = account;
        mLoginResult.accountid = "" + accountid;
        mLoginResult.timestamp = "" + timestamp;
        mLoginResult.sign = sign;
        mLoginResult.accountview = account;
        mLoginResult.region = region;
        mLoginResult.userinfo = userinfo;

        PlatformHelper.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));
        Log.d("query:" + DHSDKHelper.query("login_channelId"));
    }

    private void guestRegisterAndLogin(final Activity activity, final IDHSDKCallback callback, final String des_result, final GuestLoginData logindata) {
        // The registration dialog runs in its switch variant, keyed by the guest id. Only request
        // 1 is handled: success stores the guest session and reports it, and failure reports the
        // original response merged as "guest".
        checkRegistrationOrSwitch(activity, "" + logindata.data.id, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion guestRegisterAndLogin callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        updateGuestLoginResult(activity, logindata);
                        callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                    } else {
                        String desResult = DHPlatform.getMergeChannelTypeResult("guest", des_result);
                        callback.onDHSDKResult(1, 1, desResult);
                    }
                }
            }
        });
    }

    private void checkRegistration(final Activity activity, final String accountid, final IDHSDKCallback callback) {
        // Shows the plain registration dialog for the account id. It differs from
        // checkRegistrationOrSwitch only in the extra true argument to newInstance.
        RegistrationDialog dialog = RegistrationDialog.newInstance(accountid);
        dialog.setCallback(callback);
        dialog.showDialog(activity);
    }

    private void checkRegistrationOrSwitch(final Activity activity, final String accountid, final IDHSDKCallback callback) {
        RegistrationDialog dialog = RegistrationDialog.newInstance(accountid, true);
        dialog.setCallback(callback);
        dialog.showDialog(activity);
    }

    @Override
    public void login(Activity activity, final IDHSDKCallback callback) {
        this.mActivity = activity;

        // Wraps the caller's callback so that every login payload carries a channelType. A payload
        // that is not JSON, such as "fail to init platform", becomes
        // {"channelType":"guest","result":"fail to init platform"}.
        final IDHSDKCallback internal = new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion login callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");

                String desResult = resultData;
                try {
                    JSONObject dataObject = new JSONObject(resultData);
                    // An existing channelType is kept. Only a missing key is filled with "guest".
                    if (!dataObject.has("channelType")) {
                        dataObject.put("channelType", "guest");
                        desResult = dataObject.toString();
                    }
                } catch (Exception e) {
                    Log.e("DHPlatform2dhunion login exception:" + e.toString());
                    try {
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("channelType", "guest");
                        dataObject.put("result", resultData);
                        desResult = dataObject.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // Only request 1 is forwarded. On success the caller is called first, then the
                // logout flag is cleared and the inner platform is told SDK_LOGIN with an empty
                // game-user info.
                if (requestCode == 1) {
                    callback.onDHSDKResult(requestCode, resultCode, desResult);
                    if (resultCode == 0) {
                        isLogout = false;
                        CacheManager.put(KEY_DHLOGOUT, "false");

                        if (mUnion != null)
                            mUnion.setGameUserInfo(activity, "SDK_LOGIN", new DHPlatformGameUserInfo());
                    }
                }
            }
        };

        // After a logout the sign-in dialog always opens, even when a stored session exists, so
        // the player picks the account again.
        if (isLogout) {
            showSigninCrossDialog(mActivity, null, internal);
        } else {
            // auto_login defaults to true. The stored session, or a fresh guest sign-in, is then
            // tried without any dialog.
            boolean isAutoLogin = DHFramework.getInstance().getConf(activity).DATA.getBoolean("auto_login", true);
            if (isAutoLogin) {
                triggerAutoLogin(mActivity, internal);
            } else {
                DHPlatformLoginResult beforeLogin = getCurrentLoginResult(activity);
                // With auto login off, a stored session that has a timestamp goes straight to
                // checkLogin; a missing or empty one opens the sign-in dialog.
                if (beforeLogin == null || DHTextUtils.isEmpty(beforeLogin.timestamp)) {
                    showSigninCrossDialog(activity, null, internal);
                } else {
                    String data = DHJsonUtils.toJson(beforeLogin);
                    LoginHelper.checkLogin(mActivity, data, callback);
                }
            }
        }
    }

    @Override
    public void openLogin(Activity activity, IDHSDKCallback callback) {
        this.mActivity = activity;
        // Opens the sign-in dialog whatever isLogout and auto_login say, and passes the caller's
        // callback without the channelType wrapper.
        showSigninCrossDialog(mActivity, null, callback);
    }

    private void triggerAutoLogin(final Activity activity, final IDHSDKCallback callback) {
        // Post-processes autoLogin results. Success shows the float and forwards. Failures whose
        // payload parses as GuestLoginData branch on its result, and the rest go through the -3
        // check below.
        autoLogin(activity, new IDHSDKCallback() {

            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion triggerAutoLogin callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        showFloat(activity);
                        callback.onDHSDKResult(requestCode, resultCode, resultData);
                    } else {
                        GuestLoginData loginData = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
                        if (loginData != null) {
                            switch (loginData.result) {
                                case 5:
                                    // Result 5 reopens the dialog with the linked channels listed.
                                    // Result 20 opens it with no linked list.
                                    showSigninCrossDialog(activity, loginData.bindChannel, callback);
                                    break;
                                case 20:
                                    showSigninCrossDialog(activity, null, callback);
                                    break;
                                default:
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                    break;
                            }
                        } else {
                            // When either parse yields null, code stays 0 and the failure is
                            // forwarded unchanged.
                            JSONObject failure = DHJsonUtils.fromJson(resultData);
                            JSONObject jsonObject = failure == null ? null : DHJsonUtils.fromJson(failure.optString("result"));
                            int code = jsonObject == null ? 0 : jsonObject.optInt("result");

                            if (code == -3) {
                                // Reaching this branch means the failure text was not a
                                // GuestLoginData. When its "result" field holds a JSON string
                                // whose "result" is the code, for example
                                // {"result":"{\"result\":-3}"}, -3 retries the login with
                                // the stored session's channelType. That value was copied into
                                // mLoginResult by getCurrentLoginResult during autoLogin. Any
                                // other failure text (a network error's) is reported as it is.
                                Log.d("check code -3 trigger here. channelType: "+mLoginResult.channelType);
                                login(mActivity, mLoginResult.channelType, callback);
                            } else {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void login(Activity activity, String logintype, final IDHSDKCallback callback) {

        // The order of checks matters. A missing inner platform fails first, "guest" never creates
        // a channel platform, and an unknown name reports "login type not defined".
        if (mUnion == null) {
            Log.d("DHPlatform2dhunion login callback: {" +
                    "requestCode:1," +
                    "resultCode:1," +
                    "resultData:fail to init platform" +
                    "}");
            callback.onDHSDKResult(1, 1, "fail to init platform");
        } else if ("guest".equals(logintype)) {
            guestLogin(activity, callback);
        } else {
            final IDHPlatformUnion union = PlatformHelper.createPlatform(logintype);
            if (union == null) {
                Log.d("DHPlatform2dhunion login callback: {" +
                        "requestCode:1," +
                        "resultCode:1," +
                        "resultData:login type not defined" +
                        "}");
                callback.onDHSDKResult(1, 1, "login type not defined");
            } else {
                switch (mMode) {
                    case OVERSEA:
                        // In oversea mode updateUnion runs before either path. In domestic mode it
                        // runs only for channels other than "renberex".
                        mUnion.updateUnion(union);
                        // esoul and jcode sign in directly. Their raw result is stored as the
                        // login result, with no server loginCheck, unlike the ssoLogin path.
                        if ("esoul".equals(logintype) || "jcode".equals(logintype)) {
                            unionImplLogin(union, mActivity, new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                    Log.d("DHPlatform2dhunion login(channel) callback: {" +
                                            "requestCode:" + requestCode + "," +
                                            "resultCode:" + resultCode + "," +
                                            "resultData:" + resultData + "" +
                                            "}");
                                    if (requestCode == 1 && resultCode == 0) {
                                        // Storing the raw result lets getCurrentLoginResult parse
                                        // it later. autoLogin reuses it only if it contains a
                                        // non-empty timestamp.
                                        PlatformHelper.saveLoginResult(mActivity, resultData);
                                        showFloat(mActivity);
                                    }
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            });
                        } else {
                            ssoLogin(activity, callback, union);
                        }
                        break;
                    case DOMESTIC:
                        // renberex signs in through its own platform without updateUnion. Any
                        // other domestic channel is first registered with the inner platform
                        // through updateUnion.
                        if ("renberex".equals(logintype)) {
                            unionImplLogin(union, mActivity, new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                    Log.d("DHPlatform2dhunion login(channel) callback: {" +
                                            "requestCode:" + requestCode + "," +
                                            "resultCode:" + resultCode + "," +
                                            "resultData:" + resultData + "" +
                                            "}");
                                    if (requestCode == 1 && resultCode == 0) {
                                        PlatformHelper.saveLoginResult(mActivity, resultData);
                                        showFloat(mActivity);
                                    }
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            });
                        } else {
                            mUnion.updateUnion(union);
                            ssoLogin(activity, callback, union);
                        }
                        break;
                    default:
                        // Reports request 1 with result 1 and the text "dh_mode not set".
                        Log.d("DHPlatform2dhunion login(channel) callback: {" +
                                "requestCode:1," +
                                "resultCode:1," +
                                "resultData:dh_mode not set" +
                                "}");
                        callback.onDHSDKResult(1, 1, "dh_mode not set");
                        break;
                }
            }
        }
    }

    private void ssoLogin(final Activity activity, final IDHSDKCallback callback, final IDHPlatformUnion union) {
        // Signs in to the channel, then confirms the session with the server through
        // ssoLoginCheck. Request codes other than 1 are dropped, and failures are forwarded
        // unchanged.
        unionImplLogin(union, activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion ssoLogin callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        // When the cached login_channelId equals "2068", the channel's own result
                        // is forwarded and ssoLoginCheck is skipped, so no float is shown and
                        // channelType is not rewritten.
                        if ("2068".equals(CacheManager.getString("login_channelId"))) {
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        } else {
                            ssoLoginCheck(activity, callback, union.getPlatformName());
                        }
                    } else {
                        callback.onDHSDKResult(requestCode, resultCode, resultData);
                    }
                }
            }
        });
    }

    private void ssoLoginCheck(final Activity activity, final IDHSDKCallback callback, final String channelName) {
        // The server check uses the channel id saved by PlatformHelper.saveChannelId and an empty
        // third argument.
        int channelId = PlatformHelper.getChannelId(activity);
        DHPlatform.getInstance().getSDKCfg().loginCheck(activity, channelId, "", new LoginResultCallback() {
            @Override
            public void onResult(DHPlatformLoginResult dhsdkResult) {
                showFloat(activity);
                Log.d("DHPlatform2dhunion ssoLoginCheck callback: {" +
                        "requestCode:1," +
                        "resultCode:0," +
                        "resultData:" + DHJsonUtils.toJson(dhsdkResult) + "" +
                        "}");

                // channelType is overwritten with the channel's platform name before serializing,
                // so the caller sees which channel signed in.
                dhsdkResult.channelType = channelName;
                callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(dhsdkResult));
            }

            @Override
            public void onFailed(int errorNo, final String strMsg) {
                Log.d("DHPlatform2dhunion ssoLoginCheck callback: {" +
                        "requestCode:1," +
                        "resultCode:1," +
                        "resultData:" + strMsg + "" +
                        "}");

                JSONObject jobj = DHJsonUtils.fromJson(strMsg);
                // A failure body whose result is 20 opens the registration dialog. Any other body,
                // including one that is not JSON, is reported merged under the channel name.
                if (jobj != null && jobj.optInt("result") == 20) {
                    ssoRegisterAndLogin(activity, callback, strMsg, jobj);
                } else {
                    String errMsg = DHPlatform.getMergeChannelTypeResult(channelName, strMsg);
                    callback.onDHSDKResult(1, 1, errMsg);
                }
            }
        });
    }

    @Override
    public void link(Activity activity, final IDHSDKCallback callback) {
        this.mActivity = activity;

        // The loading dialog covers the linked-info query. It is dismissed on every callback,
        // before the request code is checked.
        final DHLoadingDialog dialog = new DHLoadingDialog(activity);
        dialog.showDialog();

        queryLinkedInfo(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion link callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");
                dialog.dismissDialog();
                // Only a REQ_LINK_INFO success whose body has canBind true opens the link dialog.
                // Every other outcome is reported as REQ_LINK with result 1 and the query's
                // payload.
                if (requestCode == DHSDKConst.REQ_LINK_INFO) {
                    if (resultCode == 0) {
                        GuestLoginData loginData = DHJsonUtils.fromJson(resultData, GuestLoginData.class);

                        if (loginData != null && loginData.canBind) {
                            LinkedInfo[] infos = loginData.bindChannel;
                            showLinkDialog(mActivity, infos, callback);
                        } else {
                            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, resultData);
                        }
                    } else {
                        callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, resultData);
                    }
                }
            }
        });

    }

    private void showLinkDialog(final Activity activity, LinkedInfo[] infos, final IDHSDKCallback callback) {
        String[] logintype = null;
        // The channel list depends on the mode. OVERSEA maps the dh platform's numeric codes to
        // names, and DOMESTIC uses a fixed list. With any other mode the list stays null and the
        // failure below is reported.
        switch (mMode) {
            case OVERSEA:
                logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
                break;
            case DOMESTIC:
                logintype = new String[]{"qq", "wechat", "renberex"};
                break;
        }

        if (logintype != null) {
            // dh_ui_type defaults to 0. Values other than 0, 1 and 2 open no dialog.
            int dhuiType = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);

            if (dhuiType == 0) {
                DHLinkDialog dialog = DHLinkDialog.newInstance(logintype);
                // The classic dialog's callback forwards every request code and shows the float
                // only on a REQ_LINK success.
                dialog.setDHSDKCallback(DHSDKConst.REQ_LINK, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showLinkDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");
                        if (requestCode == DHSDKConst.REQ_LINK && resultCode == 0) {
                            showFloat(activity);
                        }
                        if (callback != null) {
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        }

                    }
                });
                dialog.setLinkedAccount(infos);
                dialog.showDialog(activity, "dh_guest_link_dialog");
            } else if (dhuiType == 1) {

                // Arrays.asList is fixed-size, so it is copied into an ArrayList before remove.
                // remove drops only the first "jcode"; for example [google, jcode] becomes
                // [google].
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(logintype));
                list.remove("jcode");
                logintype = list.toArray(new String[list.size()]);

                com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog dialog = com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog.newInstance(logintype);
                // Unlike the classic dialog, the ui1 and ui2 callbacks forward only REQ_LINK
                // results.
                dialog.setDHSDKCallback(DHSDKConst.REQ_LINK, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showLinkDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");
                        if (requestCode == DHSDKConst.REQ_LINK) {
                            if (resultCode == 0) {
                                showFloat(activity);
                            }
                            if (callback != null) {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    }
                });
                dialog.setLinkedAccount(infos);
                dialog.showDialog(activity, "dh_guest_link_dialog");

            } else if (dhuiType==2){
                String [] ui2Channels;
                // UI type 2 ignores the mode-based list. It offers qq and wechat, plus taptap when
                // taptap_client_id is non-empty.
                String client_id=DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id");
                Log.d("dhuiType: 2 ");
                if (TextUtils.isEmpty(client_id)) {
                    ui2Channels = new String[]{"qq", "wechat"};
                }else{
                    ui2Channels = new String[]{"qq", "wechat","taptap"};
                }
                final DHSigninUnionDialog ui2dialog= DHSigninUnionDialog.newInstance(ui2Channels,true,false);
                ui2dialog.setDHSDKCallback(DHSDKConst.REQ_LINK, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showLinkDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");
                        if (requestCode == DHSDKConst.REQ_LINK) {
                            if (resultCode == 0) {
                                showFloat(activity);
                            }
                            if (callback != null) {
                                callback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    }
                });
                ui2dialog.setLinkedAccount(infos);
                ui2dialog.showDialog(activity, "dh_guest_link_dialog");
            }
        } else {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "no link type defined");
        }
    }

    //把渠道数字换回渠道名字
    private String[] loginTypeChange(String[] logintype) {
        // The result has the input's length. An empty input is replaced with google and facebook;
        // for example {} gives {"google","facebook"}. Each other entry must be numeric text,
        // because Integer.valueOf throws NumberFormatException otherwise.
        String[] channels = new String[logintype.length];
        if (logintype.length == 0) {
            channels = new String[]{"google", "facebook"};
        } else {
            for (int i = 0; i < logintype.length; i++) {
                channels[i] = new ChannelCodes.ChannelMapping(Integer.valueOf(logintype[i])).getChannel();
            }
        }
        return channels;
    }

    /**
     * Builds the sign-in channel list and may skip the dialog entirely. In domestic mode,
     * "renberex" is passed as an extra entry unless "dh_accounts" is false. Guest is controlled
     * only by "dh_guest", default true, and never by the channel list.
     */
    private void showSigninCrossDialog(final Activity activity, LinkedInfo[] infos, final IDHSDKCallback callback) {
        // The list stays null for any mode other than OVERSEA or DOMESTIC, which leads to the "no
        // logintype defined" failure below.
        String[] logintype = null;
        String extra = "";
        switch (mMode) {
            case OVERSEA:
                logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
                extra = "";
                break;
            case DOMESTIC:
                // The domestic list is used as it is, without loginTypeChange, so it already holds
                // channel names.
                logintype = DHPlatform2renberex.getInstance().logintype;
                boolean hasAccounts = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_accounts", true);
                extra = (hasAccounts) ? "renberex" : "";
                break;
        }
        if (logintype != null) {
            //移除guest登录
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(logintype));
            // Removing through the iterator drops every "guest" entry. Removing through the list
            // during the loop would throw ConcurrentModificationException.
            Iterator<String> it=list.iterator();
            while(it.hasNext()){
                String channel=it.next();
                if(channel.equals("guest")){
                    it.remove();
                }
            }
            //添加taptap
            boolean hasTaptap = DHFramework.getInstance().getConf(activity).DATA.getBoolean("use_taptap", false);
            if (hasTaptap){
                list.add("taptap");
            }
            logintype = list.toArray(new String[list.size()]);
            for (String string : logintype) {
                Log.d("logintype:" + string);
            }

            boolean hasGuest = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_guest", true);
            Log.e("logintype:" + logintype.length);
            Log.d("hasGuest:" + hasGuest);
            // Shortcuts that skip the dialog. [google] with dh_guest false logs in to google. An
            // empty list with dh_guest false and extra "renberex" logs in to renberex. An empty
            // list with dh_guest true logs in as guest. An empty list with dh_guest false and no
            // extra still opens the dialog, empty.
            if (logintype.length == 1) {
                //只保留一种渠道的情况
                if (!hasGuest) {
                    //没有游客模式
                    login(mActivity, logintype[0], callback);
                    // The shortcut logins use mActivity rather than the activity argument.
                    return;
                }
            } else {
                if (logintype.length == 0 && !hasGuest && extra.length() != 0) {
                    //没有登录列表与游客模式，只有extra渠道的情况
                    login(mActivity, extra, callback);
                    return;
                } else if (logintype.length == 0 && hasGuest) {
                    //没有登录列表，有游客模式的情况
                    login(mActivity, "guest", callback);
                    return;
                }
            }

            // Only the classic dialog receives extra and hasGuest. UI 1 gets guest appended to its
            // list and never gets extra. UI 2 builds its own list and gets hasGuest.
            int dhuiType = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);

            if (dhuiType == 0) {
                com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog dialog =
                        com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog.newInstance(logintype, extra, hasGuest);
                dialog.setDHSDKCallback(1, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");

                        // A request 1 success is saved as the stored login result before the float
                        // is shown, so autoLogin can reuse it next time.
                        if (requestCode == 1 && resultCode == 0) {
                            PlatformHelper.saveLoginResult(activity, resultData);
                            showFloat(activity);
                        }
                        if (callback != null) {
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    }
                });
                dialog.setLinkedAccount(infos);
                dialog.showDialog(activity, "dhunion_cross_dialog");
            } else if (dhuiType == 1) {
                // The ui1 dialog takes only a list, so guest is added as a list entry when
                // dh_guest is true.
                if (hasGuest){
                    list = new ArrayList<String>(Arrays.asList(logintype));
                    list.add("guest");
                    logintype = list.toArray(new String[list.size()]);
                }
                com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog dialog =
                        com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog.newInstance(logintype);
                dialog.setDHSDKCallback(1, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");

                        if (requestCode == 1 && resultCode == 0) {
                            PlatformHelper.saveLoginResult(activity, resultData);
                            showFloat(activity);
                        }
                        if (callback != null) {
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    }
                });
                dialog.setLinkedAccount(infos);
                dialog.showDialog(activity, "dhunion_cross_dialog");
            } else if (dhuiType==2){
                String [] ui2Channels;

                Bundle bundle=DHFramework.getInstance().getConf(mActivity).DATA;
                String client_id=bundle.getString("taptap_client_id");
                Log.d("dhuiType: 2 ");
                if (TextUtils.isEmpty(client_id)) {
                    ui2Channels = new String[]{"qq", "wechat"};
                }else{
                    ui2Channels = new String[]{"qq", "wechat","taptap"};
                }
                // The ui2 sign-in dialog is not given infos, so the bindChannel list from result 5
                // is not shown in UI type 2.
                final DHSigninUnionDialog ui2dialog= DHSigninUnionDialog.newInstance(ui2Channels,false,hasGuest);
                ui2dialog.setDHSDKCallback(1, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {" +
                                "requestCode:" + requestCode + "," +
                                "resultCode:" + resultCode + "," +
                                "resultData:" + resultData + "" +
                                "}");

                        if (requestCode == 1 && resultCode == 0) {
                            PlatformHelper.saveLoginResult(activity, resultData);
                            showFloat(activity);
                        }
                        if (callback != null) {
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    }
                });
                ui2dialog.showDialog(activity, "dhunion_cross_dialog");
            }



        } else {
            callback.onDHSDKResult(1, 1, "no logintype defined");
        }
    }

    @Override
    public void link(Activity activity, String logintype, final IDHSDKCallback callback) {
        this.mActivity = activity;

        // The channel platform is created before the mUnion check, even when that check then
        // returns.
        final IDHPlatformUnion union = PlatformHelper.createPlatform(logintype);

        if (mUnion == null) {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "fail to init platform");
            return;
        }

        // A missing mLoginResult means no session snapshot has been taken since init or onDestroy,
        // so there is no guest account to link.
        if (union == null) {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "link type not defined");
        }
        else if (mLoginResult == null) {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "login null");
        } else {

            switch (mMode) {
                case OVERSEA:
                    // In oversea mode updateUnion runs for every channel, esoul included, before
                    // the link is made.
                    mUnion.updateUnion(union);
                    // "esoul" is linked by its own platform, and in domestic mode "renberex" by the
                    // inner platform. Every other channel signs in to that channel first and is
                    // then bound through loginLinkSso.
                    if ("esoul".equals(logintype)) {
                        // The esoul link result is forwarded as it is. Only a REQ_LINK success
                        // also shows the float.
                        guestLinkEsoul(activity, union, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                Log.d("DHPlatform2dhunion link(channel) callback: {" +
                                        "requestCode:" + requestCode + "," +
                                        "resultCode:" + resultCode + "," +
                                        "resultData:" + resultData + "" +
                                        "}");
                                if (requestCode == DHSDKConst.REQ_LINK && resultCode == 0) {
                                    showFloat(activity);
                                }
                                if (callback != null) {
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                        });
                    } else {
                        loginLinkSso(activity, callback, union);
                    }
                    break;
                case DOMESTIC:
                    if ("renberex".equals(logintype)) {
                        guestLinkRenberex(activity, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                Log.d("DHPlatform2dhunion link(channel) callback: {" +
                                        "requestCode:" + requestCode + "," +
                                        "resultCode:" + resultCode + "," +
                                        "resultData:" + resultData + "" +
                                        "}");
                                if (requestCode == DHSDKConst.REQ_LINK && resultCode == 0) {
                                    showFloat(activity);
                                }
                                if (callback != null) {
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                        });
                    } else {
                        mUnion.updateUnion(union);
                        loginLinkSso(activity, callback, union);
                    }
                    break;
                // Reports request 1, not REQ_LINK, with result 1 and "dh_mode not set".
                default:
                    Log.d("DHPlatform2dhunion link(channel) callback: {" +
                            "requestCode:1," +
                            "resultCode:1," +
                            "resultData:dh_mode not set" +
                            "}");
                    callback.onDHSDKResult(1, 1, "dh_mode not set");
                    break;
            }
        }
    }

    private void guestLinkEsoul(Activity activity, IDHPlatformUnion union, IDHSDKCallback callback) {
        // Links through the channel's own platform object.
        union.link(activity, "esoul", callback);
    }

    private void guestLinkRenberex(Activity activity, IDHSDKCallback callback) {
        // Links through the inner platform rather than a separately created channel platform.
        mUnion.link(activity, "renberex", callback);
    }

    private void loginLinkSso(final Activity activity, final IDHSDKCallback callback, final IDHPlatformUnion union) {
        // Signs in to the channel first, then binds the current guest session to it through
        // doLink. The bind result goes out as REQ_LINK through callbackBindResult with the
        // channel's platform name.
        unionImplLogin(union, activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion loginLinkSso request:" + requestCode + ", resultCode:" + resultCode + ", data:" + resultData);
                if (requestCode == 1) {
                    if (resultCode == 0) {

                        doLink(activity, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                Log.d("bind request:" + requestCode + ", resultCode:" + resultCode + ", data:" + resultData);
                                if (requestCode == DHSDKConst.REQ_LINK) {
                                    if (resultCode == 1) {
                                        // A failure body that parses as JSON is a server refusal,
                                        // and the channel session is logged out with a log-only
                                        // callback. A plain-text transport failure leaves the
                                        // channel session signed in.
                                        JSONObject res = DHJsonUtils.fromJson(resultData);
                                        if (res != null) {
                                            //logout union
                                            union.logout(activity, new IDHSDKCallback() {
                                                @Override
                                                public void onDHSDKResult(int requestCode, int result, String data) {
                                                    Log.d("request:" + requestCode + ", result:" + result + "data:" + data);
                                                }
                                            });
                                        }
                                    } else {
                                        showFloat(activity);
                                    }
                                    callbackBindResult(resultCode, resultData, callback, union.getPlatformName());
                                }
                            }
                        });
                    } else {
                        Log.d("callback link fail");
                        // A failed channel sign-in toasts dh_err_link and is reported as a bind
                        // failure with the channel's payload.
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_link", activity));

                        callbackBindResult(1, resultData, callback, union.getPlatformName());
                    }
                }
            }
        });
    }

    private void callbackBindResult(int resultCode, String resultData, IDHSDKCallback callback, String channelType) {
        //回调绑定结果
        if (callback != null) {
            // Normalizes the payload. A JSON body gains channelType when that key is missing or
            // empty, and gains errCode copied as text from result when there is no errCode. For
            // example {"result":-3} from google gains channelType "google" and errCode "-3".
            String des_result = resultData;
            try {
                JSONObject json = new JSONObject(resultData);

                if (!json.has("channelType") || TextUtils.isEmpty(json.getString("channelType"))) {
                    json.put("channelType", channelType);
                }

                if (json.has("result") && !json.has("errCode")) {
                    json.put("errCode", String.valueOf(json.get("result")));
                }

                des_result = json.toString();
            } catch (Exception e) {
                Log.e("DHPlatform2dhunion callbackBindResult exception:"+e.toString());
                // A payload that is not JSON is wrapped only on failure, as channelType plus
                // errMsg holding the raw text. On success the text is passed through unchanged.
                if (resultCode == 1) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("channelType", channelType);
                        json.put("errMsg", resultData);
                    } catch (JSONException e1) {
                        Log.e("DHPlatform2dhunion callbackBindResult exception:"+e.toString());
                    }
                    des_result = json.toString();
                }
            }

            // Always reports under REQ_LINK, whatever request code produced the result.
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, resultCode, des_result);
        }
    }

    private void unionImplLogin(IDHPlatformUnion union, Activity activity, IDHSDKCallback callback) {
        // Every channel sign-in here goes through this wrapper, so only the platform argument
        // changes between paths.
        union.login(activity, callback);
    }

    private void doLink(final Activity activity, final IDHSDKCallback callback) {
        // Sends the saved channel id, the current session's accountid, token and memo, and the SDK
        // config's linkParam. mLoginResult must be non-null here, as link(channel) checks before
        // this path.
        DHAPI.guestLinkSso(activity, PlatformHelper.getChannelId(activity),
                mLoginResult.accountid, mLoginResult.token, mLoginResult.memo,
                DHPlatform.getInstance().getSDKCfg().linkParam,
                new DHHttpCallBack<String>(activity) {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        JSONObject jObj = DHJsonUtils.fromJson(t);

                        // result stays 0 when the body is not JSON, so that case takes the generic
                        // dh_err_link toast.
                        int result = 0;
                        if (jObj != null) {
                            result = jObj.optInt("result");

                            // Result 1 replaces the session with the linked account through
                            // updateGuestLinkResult and reports it. The early return skips the
                            // error toast below.
                            if (result == 1) {
                                updateGuestLinkResult(mActivity, jObj);

                                Log.d("DHPlatform2dhunion doLink callback: {" +
                                        "requestCode:23," +
                                        "resultCode:0," +
                                        "resultData:" + DHJsonUtils.toJson(mLoginResult) + "" +
                                        "}");

                                callback.onDHSDKResult(DHSDKConst.REQ_LINK, 0, DHJsonUtils.toJson(mLoginResult));

                                return;
                            }
                        }

                        String name = "";
                        // Each server code from -5 to -1 selects its own error text. For example
                        // {"result":-4} toasts dh_err_link_has_account and reports the raw body as
                        // failure.
                        switch (result) {
                            case -5:
                                name = "dh_err_link_to_max";
                                break;
                            case -4:
                                name = "dh_err_link_has_account";
                                break;
                            case -3:
                                name = "dh_err_link_has_linked";
                                break;
                            case -2:
                                name = "dh_err_link_has_created";
                                break;
                            case -1:
                                name = "dh_err_link_not_login";
                                break;
                            default:
                                name = "dh_err_link";
                                break;
                        }
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString(name, activity));
                        callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, t);

                        Log.d("DHPlatform2dhunion doLink callback: {" +
                                "requestCode:23," +
                                "resultCode:1," +
                                "resultData:" + t + "" +
                                "}");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, final String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A transport failure shows the connection dialog and reports the raw
                        // message as REQ_LINK with result 1.
                        DHUIHelper.showConnectionFailed(activity, strMsg);
                        Log.d("DHPlatform2dhunion doLink callback: {" +
                                "requestCode:23," +
                                "resultCode:1," +
                                "resultData:" + strMsg + "" +
                                "}");
                        callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, strMsg);
                    }
                });
    }

    @Override
    public void queryLinkedInfo(final Activity activity, final IDHSDKCallback callback) {
        // Refreshes mLoginResult from the stored login. When loginData is non-null, mLoginResult
        // has just been set from it, so its accountid, token and region match the stored session.
        DHPlatformLoginResult loginData = getCurrentLoginResult(activity);
        if (loginData != null) {
            DHAPI.queryLinkedInfo(activity, mLoginResult.accountid, mLoginResult.token,
                    mLoginResult.region, new DHHttpCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            JSONObject jobj = DHJsonUtils.fromJson(t);

                            // Only a JSON body whose result is 1 counts as success. Anything else
                            // is reported with the raw text and result 1.
                            if (jobj != null && jobj.optInt("result") == 1) {
                                Log.d("DHPlatform2dhunion queryLinkedInfo callback: {" +
                                        "requestCode:24," +
                                        "resultCode:0," +
                                        "resultData:" + t + "" +
                                        "}");

                                try {
                                    // getBoolean throws when canBind is absent or not a boolean.
                                    // The exception is caught, and the body is still reported as
                                    // success without errMsg.
                                    boolean canBind=jobj.getBoolean("canBind");
                                    if (!canBind){
                                        jobj.put("errMsg", "canBind false");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onDHSDKResult(DHSDKConst.REQ_LINK_INFO, 0, jobj.toString());
                            } else {
                                Log.d("DHPlatform2dhunion queryLinkedInfo callback: {" +
                                        "requestCode:24," +
                                        "resultCode:1," +
                                        "resultData:" + t + "" +
                                        "}");
                                callback.onDHSDKResult(DHSDKConst.REQ_LINK_INFO, 1, t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,final String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Log.d("DHPlatform2dhunion queryLinkedInfo callback: {" +
                                    "requestCode:24," +
                                    "resultCode:1," +
                                    "resultData:" + strMsg + "" +
                                    "}");
                            callback.onDHSDKResult(DHSDKConst.REQ_LINK_INFO, 1, strMsg);
                        }
                    });
        } else {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK_INFO, 1, "please login first");
        }
    }

    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        if (mUnion != null) {
            mUnion.realNameAuth(activity, callback);
        } else {
            // Reports REQ_ADDICT with result 1 when no inner platform exists.
            callback.onDHSDKResult(DHSDKConst.REQ_ADDICT, 1, "not init platform");
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        if (mUnion != null) {
            // Payment is handled entirely by the inner platform. This facade adds nothing to the
            // request or the result.
            mUnion.pay(activity, dhsdkPayInfo, dhsdkCallback);
        } else {
            dhsdkCallback.onDHSDKResult(2, 1, "init fail");
        }
    }

    @Override
    public void logout(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;

        Log.d("logout");
        // The flag and its cache copy are set before the inner logout runs, so the next login
        // opens the sign-in dialog even if that logout fails.
        isLogout = true;

        CacheManager.put(KEY_DHLOGOUT, "true");

        if (mUnion != null) {
            mUnion.logout(mActivity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    Log.d("DHPlatform2dhunion logout callback: {" +
                            "requestCode:" + requestCode + "," +
                            "resultCode:" + resultCode + "," +
                            "resultData:" + resultData + "" +
                            "}");
                    // The ball is hidden only for a request 4 success. Every result is forwarded
                    // unchanged.
                    hideFloatBallAfterLogout(requestCode, resultCode);
                    Log.d("mDhsdkCallback " + String.valueOf(dhsdkCallback));
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });
        } else {
            dhsdkCallback.onDHSDKResult(4, 1, "init fail");
        }
    }

    private void hideFloatBallAfterLogout(int requestCode, int resultCode) {
        // Uses mActivity, which logout sets just before the inner call.
        if (showCenter() && requestCode == 4 && resultCode == 0) {
            FloatBall.getInstance(mActivity).hide();
        }
    }

    @Override
    public void openUserCenter(Activity activity) {
        // Creates the mode's platform by name instead of using mUnion. Any other mode opens
        // nothing.
        switch (mMode) {
            case OVERSEA:
                PlatformHelper.createPlatform("dh").openUserCenter(activity);
                break;
            case DOMESTIC:
                PlatformHelper.createPlatform("renberex").openUserCenter(activity);
                break;
        }
    }

    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;

        if (mUnion != null) {
            mUnion.exit(activity, dhsdkCallback);
        } else {
            // Without an inner platform, exit reports request 3 with result 0, a success code.
            dhsdkCallback.onDHSDKResult(3, 0, "exit game");
        }
    }

    @Override
    public void showFloat(Activity activity) {
        // The ball is shown only when showCenter is true, the SDK config reports a login, and the
        // session is not a quick-visitor guest. A fresh guest sign-in therefore keeps it hidden.
        if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin() && !isPureGuestLogin()) {
            FloatBall.getInstance(activity).show(activity);
        }
    }

    private boolean isPureGuestLogin() {
        // Reads the SDK config's login-result object, which updateGuestLoginResult fills with
        // LoginType_Quick_Visitor for guests.
        return DHPlatform.getInstance().getSDKCfg().getLoginResult().logintype.equals("LoginType_Quick_Visitor");
    }

    @Override
    public void hideFloat(Activity activity) {
        // Hiding is gated only by showCenter, not by login state.
        if (showCenter()) {
            FloatBall.getInstance(activity).hide();
        }
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        // Forwarded only when an inner platform exists. Otherwise the callback is not called.
        if (mUnion != null) {
            mUnion.querySkus(activity, skus, callback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the inner platform. Without one they are only logged.
        if (mUnion != null) {
            mUnion.onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Log.d("mUnion is null");
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent data) {
        if (mUnion != null) {
            mUnion.onNewIntent(activity, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mUnion != null) {
            mUnion.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (mUnion != null) {
            mUnion.onBackPressed(activity);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mUnion != null) {
            mUnion.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mUnion != null) {
            mUnion.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mUnion != null) {
            mUnion.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mUnion != null) {
            mUnion.onResume(activity);
        }
        // showFloat runs after the inner onResume, so the ball reappears with the activity when
        // the login conditions still hold.
        showFloat(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mUnion != null) {
            mUnion.onPause(activity);
        }
        // hideFloat follows the inner onPause, so the ball is hidden while the activity is paused.
        hideFloat(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mUnion != null) {
            mUnion.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mUnion != null) {
            mUnion.onDestroy(activity);
        }

        // Clears the SDK config's login-result object before the reference is dropped. mMode and
        // callback are left as they are, and the next init replaces mMode.
        if (mLoginResult != null) {
            mLoginResult.clear();
        }

        mLoginResult = null;
        isLogout = false;
        mActivity = null;
        mUnion = null;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return callback;
    }

    private void ssoRegisterAndLogin(final Activity activity, final IDHSDKCallback callback, final String strMsg, final JSONObject jobj) {
        // The uid is read with optInt, so a missing or non-numeric uid opens the registration
        // dialog for "0". Only request 1 is handled.
        checkRegistration(activity, "" + jobj.optInt("uid"), new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion ssoRegisterAndLogin callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        // Builds the session from the failure JSON. A quick-visitor logintype puts
                        // uname in mobileinfo and uid in guestid; any other type puts them in
                        // account and accountid.
                        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                        mLoginResult.clear();

                        mLoginResult.token = jobj.optString("token");
                        mLoginResult.sign = jobj.optString("sign", "");
                        mLoginResult.memo = jobj.optString("memo", "");
                        mLoginResult.region = jobj.optString("region", "");

                        String loginType = jobj.optString("logintype", "");
                        mLoginResult.logintype = loginType;
                        String accountid = jobj.optString("uid", "");
                        String account = jobj.optString("uname", "");

                        if (loginType.equals("LoginType_Quick_Visitor")) {
                            mLoginResult.mobileinfo = account;
                            mLoginResult.guestid = accountid;
                        } else {
                            mLoginResult.accountid = accountid;
                            mLoginResult.account = account;
                        }

                        // The session is reported before showFloat, and it is not saved with
                        // saveLoginResult on this path.
                        callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                        showFloat(activity);
                    } else {
                        // A declined registration toasts the sign-in failure and reports the
                        // server's original failure text.
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
                        callback.onDHSDKResult(1, 1, strMsg);
                    }
                }
            }
        });
    }

    @Override
    public void execExtended(Activity activity, String data,final IDHSDKCallback dhsdkCallback) {
        try {
            // Only event_type "switchAccount" is acted on. Other types are ignored, and malformed
            // data or a missing event_type is only logged, with no callback.
            JSONObject dataObject = new JSONObject(data);
            String event_type = dataObject.getString("event_type");
            if ("switchAccount".equals(event_type)) {
                switchAccount(activity, dhsdkCallback);
            }
        } catch (Exception e) {
            Log.e("DHPlatform2dhunion execExtended exception:" + e.toString());
        }
    }

    private void switchAccount(final Activity activity,final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;


        // Applies the same channelType fix as login's wrapper but skips the isLogout reset and the
        // SDK_LOGIN notice. It forwards only request 1.
        final IDHSDKCallback internal = new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion switchAccount callback: {" +
                        "requestCode:" + requestCode + "," +
                        "resultCode:" + resultCode + "," +
                        "resultData:" + resultData + "" +
                        "}");

                String desResult = resultData;

                try {
                    JSONObject dataObject = new JSONObject(resultData);
                    if (!dataObject.has("channelType")) {
                        dataObject.put("channelType", "guest");
                        desResult = dataObject.toString();
                    }
                } catch (Exception e) {
                    Log.e("DHPlatform2dhunion switchAccount exception:" + e.toString());
                    try {
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("channelType", "guest");
                        dataObject.put("result", resultData);
                        desResult = dataObject.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                if (requestCode == 1) {
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, desResult);
                }
            }
        };

        // Always opens the sign-in dialog, whatever isLogout and auto_login say.
        showSigninCrossDialog(mActivity, null, internal);
    }

}
