/*
 * Reads login and pay channel codes from the game's configuration bundle, creates an
 * IDHPlatformUnion for each code through PlatformHelper, and sends login, logout, pay, SKU
 * queries, role info and exit to those unions. One shared instance holds the host activity, the
 * game callback and mCurrentUnion. Most entry points overwrite the activity and callback before
 * working, and lifecycle events go to whichever union was assigned last. Login uses the saved
 * channel type to choose between a history dialog and a cross-channel chooser. A floating
 * user-center ball is shown or hidden around login, logout, resume and pause. init must run first
 * so that the login and pay type arrays are filled.
 */
package com.dh.platform.channel.dh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.constants.ChannelCodes;
import com.dh.platform.channel.dh.entities.DHSigninInit;
import com.dh.api.pay.PayListDialog;
import com.dh.platform.channel.dh.ui.DHSigninCrossDialog;
import com.dh.platform.channel.dh.ui.DHSigninHistoryDialog;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.widget.floatball.FloatBall;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.Comparator;

public class DHPlatform2dh extends IDHPlatformUnion {

    /**
     * Created eagerly, so every caller of getInstance shares the fields below, including the
     * activity and callback left by the previous call.
     */
    private static DHPlatform2dh mDHPlatform2Dh = new DHPlatform2dh();

    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;

    /**
     * Target for lifecycle events, exit and channel calls. updateUnion, singleLogin, singleLogout,
     * singlePay, querySkus and setGameUserInfo each replace it, so whichever of these ran last
     * decides where onResume, onActivityResult and exit are sent.
     */
    public IDHPlatformUnion mCurrentUnion;

    /**
     * Pay channel codes kept as numeric strings. The first entry picks the union for single pay,
     * SKU queries and role info. It starts as {"1"} until initPayTypeFromLocal replaces it.
     */
    public String[] paytype = { "1" };
    /**
     * Login channel codes kept as numeric strings. It stays null until init reads the local or
     * stored config, which is why login checks it for null before opening the chooser.
     */
    public String[] logintype;
    // 是否有配置游客
    public boolean hasGuest;
    /**
     * Cached chooser. It is built once from the logintype and hasGuest values current at that
     * moment, so later changes reach it only after onDestroy drops it.
     */
    private DHSigninCrossDialog mCrossDialog;

    // 是否可以显示用户中心,默认为显示
    private boolean showCenter = true;

    /**
     * Configured channel name. The user center ball is used only when this equals "dh" (see
     * showCenter()).
     */
    private String channel = "";

    private DHPlatform2dh() {
    }

    /**
     * 单例
     * 
     * @return DHPlatform2dh
     */
    public static DHPlatform2dh getInstance() {
        return mDHPlatform2Dh;
    }

    /**
     * 获取hostactivity
     * 
     * @return
     */
    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 获取IDHSDKCallback
     * 
     * @return
     */
    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return mDhsdkCallback;
    }

    /**
     * sdk实际版本号
     */
    @Override
    public String sdkVersion() {
        return "2023.07.03";
    }

    /**
     * 更新渠道切换
     * 
     * @param union
     */
    @Override
    public void updateUnion(IDHPlatformUnion union) {
        mCurrentUnion = union;
    }

    /**
     * sdk初始化方法
     */
    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        // These are stored first because the helpers called below read mActivity and may report
        // through mDhsdkCallback.
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;

        // 获取游戏配置
        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;

        // 测试adjust 参数
        String eventName = bundle.getString("dh_eventName");
        Log.e("测试adjust paytoken:" + eventName);

        // A missing "dh_center" key counts as true, so the user center stays enabled unless the
        // config turns it off.
        showCenter = bundle.getBoolean("dh_center", true);

        // Login types and then pay types are read from the bundle or stored values before the
        // config request below is sent, so this launch never uses that request's response.
        channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");

        // 获取登录方式
        initLoginTypeFromLocal(bundle);
        // 获取支付方式
        initPayTypeFromLocal(bundle);
        final int appId = bundle.getInt("dh_appId");
        // 从后台获取游戏配置信息
        fetchLoginType(appId);

        // The float ball is prepared here only when showCenter() allows it. Tapping it opens the
        // user center web page.
        if (showCenter()) {
            FloatBall.getInstance(mActivity).init(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserCenter(mActivity);
                }
            });
        }

        // Success is reported at once and does not wait for the config fetch, which runs in the
        // background and may fail quietly.
        dhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

    /**
     * 从服务器获取登录方式
     *
     * @param appId
     */
    private void fetchLoginType(final int appId) {
        Log.i("use config url : " + DHUrl.appDomesticUrl(mActivity));
        // Fetches the app config from appCfgUrl. A body that parses to a DHSigninInit is saved
        // with the app id. A body that parses to null is ignored, and a failure only reaches the
        // base callback.
        DHHttpUtils.get(mActivity, DHUrl.appCfgUrl(mActivity), null, new DHHttpCallBack<String>(mActivity, false,
                false) {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                DHSigninInit initInfo = DHJsonUtils.fromJson(body, DHSigninInit.class);
                if (initInfo != null) {
                    initInfo.saveInitInfo(mActivity, appId);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String msg) {
                super.onFailure(throwable, errorNo, msg);
            }
        }, 3, 1);
    }

    /**
     * 同步支付初始化参数
     *
     */
    private void initPayTypeFromLocal(Bundle bundle) {
        // Lookup order: the string value first, then the int value if the key exists, then "1".
        // For example, an int config value of 3 gives "3", and a missing key gives "1".
        String type = bundle.getString("dh_payType");
        if (TextUtils.isEmpty(type)) {
            type = bundle.containsKey("dh_payType") ? String.valueOf(bundle.getInt("dh_payType")) : null;// 如果接入的是原生sdk，数据在data下面的int参数
            if (TextUtils.isEmpty(type)) {
                type = "1"; // 支持默认dh
            }
        }
        // Removes every backslash-space pair, trims the ends, then splits on "|". For example, "
        // 1|3 " becomes ["1","3"] and "2" becomes ["2"].
        type = type.replace("\\ ", "").trim();
        if (type.contains("|"))
            paytype = type.split("\\|");
        else
            paytype = new String[] { type };

        initPay();
    }

    /**
     * 初始化支付
     * 
     */
    private void initPay() {
        Log.d("initPay");
        // "google" is used only when paytype is empty. Otherwise the first code is mapped to a
        // channel name.
        String channel = "google";
        if (paytype.length > 0) {
            int channelId = 1;
            try {
                // A first entry that is not a number is logged, and channelId keeps the value 1.
                channelId = Integer.valueOf(paytype[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ChannelCodes.PayChannel pay = new ChannelCodes.PayChannel(channelId);
            channel = pay.getChannel();
            Log.d("init pay : " + channel);
        } else {
            Log.e("未配置支付方式");
        }
        // createPlatform may return null, in which case no pay initialisation happens. The result
        // of initPay is only logged.
        IDHPlatformUnion union = PlatformHelper.createPlatform(channel);
        if (union != null) {
            union.initPay(mActivity, new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    Log.d("initPay-onDHSDKResult, requestCode:" + requestCode + ", resultCode:" + resultCode
                            + ", resultData:" + resultData);
                }
            });
        }
    }

    /**
     * @param loginChannels
     *            登录渠道名的JSON数组
     */
    private synchronized void initLoginTypeFromServer(@NonNull String loginChannels) {
        Log.d("loginChannels: " + loginChannels);
        // The check runs on the raw JSON text, so any entry containing "guest" sets the flag. This
        // method only ever sets hasGuest to true and never back to false.
        if (loginChannels.contains("guest")) {
            hasGuest = true;
        }
        String[] channels = DHJsonUtils.fromJson(loginChannels, String[].class);
        ArrayList<String> list = new ArrayList<>();
        ChannelCodes.ChannelMapping login = new ChannelCodes.ChannelMapping();
        // Channel names that typeOf maps to -2 are dropped. For example, if typeOf gives 5 and -2
        // for two names, logintype becomes ["5"].
        for (String channel : channels) {
            int type = login.typeOf(channel);
            if (-2 != type) {
                list.add("" + type);
            }
        }
        logintype = new String[list.size()];
        logintype = list.toArray(logintype);
        initLoginChannels();
    }

    /**
     * 配置中读取要使用的渠道
     *
     */
    private void initLoginTypeFromLocal(Bundle bundle) {

        // A non-empty stored value sends the login list through the server path. Only an empty one
        // falls back to the manifest bundle keys.
        String oauthValue = DHSigninCfg.queryOauthValue(mActivity);
        if (DHTextUtils.isEmpty(oauthValue)) {
            // 是否启用游客
            hasGuest = bundle.getBoolean("dh_guest", true);

            String type = bundle.getString("dh_signinType");
            if (TextUtils.isEmpty(type)) {
                // With no string value, the int value is used as text. A missing key gives
                // getInt's default of 0, so type becomes "0".
                type = bundle.getInt("dh_signinType") + "";
            }
            if (TextUtils.isEmpty(type)) {
                Log.e("清单dh_signinType 未配置任何登录方式");
            }
            Log.d("logintype: " + type);
            // "1|2" becomes ["1","2"]. A value without "|" becomes a one-element array.
            if (type.contains("|")) {
                logintype = type.split("\\|");
            } else {
                logintype = new String[] { type };
            }

            initLoginChannels();
        } else {
            initLoginTypeFromServer(oauthValue);
        }
    }

    /**
     * 初始化 渠道sdk
     * 
     */
    private void initLoginChannels() {
        // 初始化多个渠道
        if (logintype.length < 1) {
            // An empty list is reported to the game callback as a failure with request code 0,
            // which init has already stored.
            callbackFail(0, "no logintype defined");
            return;
        }
        for (String aLogintype : logintype) {
            // Each entry must be numeric text, because Integer.valueOf throws
            // NumberFormatException otherwise. Channels that PlatformHelper cannot create are
            // skipped.
            ChannelCodes.ChannelMapping login = new ChannelCodes.ChannelMapping(Integer.valueOf(aLogintype));
            final String channel = login.getChannel();
            IDHPlatformUnion union = PlatformHelper.createPlatform(channel);
            if (union == null) {
                continue;
            }
            // 登录初始化
            union.initLogin(mActivity, new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    // Per-channel login initialisation results are only logged and are never
                    // passed on to the game.
                    Log.d("initLogin-onDHSDKResult, requestCode:" + requestCode + ", resultCode:" + resultCode
                            + ", resultData:" + resultData);
                }
            });
        }
    }

    /**
     * 成功回调，resultCode为0
     * 
     * @param request
     * @param result
     */
    private void callbackOk(int request, String result) {

        Log.d("callbackOk, request:" + request + ", result:" + result);
        // A missing game callback is only logged, so a result can be lost if login or init has not
        // stored one.
        if (mDhsdkCallback != null) {
            Log.d("mDhsdkCallback " + mDhsdkCallback.toString());
            mDhsdkCallback.onDHSDKResult(request, 0, result);
        } else {
            Log.d("mDhsdkCallback is null");
        }
    }

    /**
     * 失败回调，resultCode为1
     * 
     * @param request
     * @param result
     */
    private void callbackFail(int request, String result) {
        Log.d("callbackFail, request:" + request + ", result:" + result);
        if (mDhsdkCallback != null) {
            mDhsdkCallback.onDHSDKResult(request, 1, result);
        } else {
            Log.d("mDhsdkCallback is null");
        }
    }

    /**
     * 登录接口
     */
    @Override
    public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;

        // 上次登录的渠道
        int historyType = PlatformHelper.getLoginType(mActivity);
        // -2 means no saved login channel. Any other value skips the chooser and goes straight to
        // that channel's history dialog.
        if (-2 != historyType) {

            // 单渠道登录
            singleLogin(historyType);
        } else {
            // 如果渠道配置为空,直接登录回调失败
            if (logintype == null || logintype.length == 0) {
                // Request code 1 with result 1 means the login failed because no login type is
                // configured.
                callbackFail(1, "no logintype defined");
                return;
            }
            // 跨渠道登录
            showSigninCrossDialog();
        }
    }

    /**
     * 显示跨渠道登录方式选择弹窗
     *
     */
    private void showSigninCrossDialog() {
        Log.d("showSigninCrossDialog->hasGuest:" + hasGuest);
        Log.d("showSigninCrossDialog->logintype:" + logintype);
        // The dialog is created once and reused. The callback below is set again on every show so
        // that it forwards to the current mDhsdkCallback.
        if (mCrossDialog == null) {
            mCrossDialog = DHSigninCrossDialog.newInstance(logintype, hasGuest);
        }
        mCrossDialog.setDHSDKCallback(1, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                // The float ball appears only after a successful login result. The result is
                // always forwarded to the game afterwards.
                showFloatBallAfterLogin(requestCode, resultCode);
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            }
        });
        mCrossDialog.showDialog(mActivity, "dh_cross_dialog");
    }

    /**
     * 单渠道登录
     *
     * @param type
     */
    private void singleLogin(int type) {
        // The union is looked up from the saved type and becomes mCurrentUnion before the dialog
        // opens, so lifecycle events reach that channel.
        mCurrentUnion = getLoginUnion(type);

        if (mCurrentUnion == null) {
            callbackFail(1, "fail to init platform");
            return;
        }
        DHSigninHistoryDialog historyDialog = DHSigninHistoryDialog.newInstance(type);
        historyDialog.setDHSDKCallback(1, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                showFloatBallAfterLogin(requestCode, resultCode);
                // A failed history login is not reported to the game. The cross-channel chooser
                // opens instead, and its callback reports the final result.
                if (resultCode == 0) {
                    if (mDhsdkCallback != null) {
                        mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                    }
                } else {
                    showSigninCrossDialog();
                }
            }
        });
        historyDialog.showDialog(mActivity, "dh_history_dialog");
    }

    private void showFloatBallAfterLogin(int requestCode, int resultCode) {
        // All three conditions must hold: the center is enabled, the request is a login, and the
        // result code is 0.
        if (showCenter() && requestCode == DHSDKConst.REQ_LOGIN
                && resultCode == 0) {
            FloatBall.getInstance(mActivity).show(mActivity);
        }
    }

    private void hideFloatBallAfterLogout(int requestCode, int resultCode) {
        if (showCenter() && requestCode == DHSDKConst.REQ_LOGIN_OUT
                && resultCode == 0) {
            FloatBall.getInstance(mActivity).hide();
        }
    }

    /**
     * 支付接口
     */
    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        Log.d("DHUnion get pay type");

        payOld(activity, dhsdkPayInfo, dhsdkCallback);
        return;
    }

    private void payOld(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        if (paytype == null) {
            // Request code 2 with result 1 means a pay failure. The callback was just assigned
            // from the argument.
            mDhsdkCallback.onDHSDKResult(
                    2,
                    1,
                    "no paytype defined");
            return;
        }
        if (paytype.length > 1) {
            // Several pay types need plugin version 1.14 or higher. For example, "1|3" with plugin
            // version 1.13 returns "pay list needs plugin version 1.14" and shows nothing.
            if (DHPlatform.getInstance().pluginVersion() < 1.14f) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(2, 1, "pay list needs plugin version 1.14");
                }
                return;
            } else {
                // No oversea pay info is passed here. The dialog reports through the caller's
                // callback.
                showPayList(activity, dhsdkPayInfo, paytype, null, dhsdkCallback);
            }
        } else if (paytype.length == 1) {
            singlePay(dhsdkPayInfo);
        } else {
            if (mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(
                        2,
                        1,
                        "no paytype defined");
            }
        }
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        // Requires paytype to hold at least one numeric entry, because the first one picks the
        // union. That union also becomes mCurrentUnion.
        int type = Integer.valueOf(paytype[0]);
        mCurrentUnion = getPayUnion(type);

        if (mCurrentUnion == null) {
            // Request code 20 is used for SKU query results in this method.
            callback.onDHSDKResult(
                    20,
                    1,
                    "fail to init platform");
            return;
        }
        mCurrentUnion.querySkus(activity, skus, callback);
    }

    /**
     * 显示支付列表
     * 
     * @param activity
     * @param dhsdkPayInfo
     * @param paytypes
     */
    private void showPayList(Activity activity, DHPlatformPayInfo dhsdkPayInfo, String[] paytypes,
                             DHOverseaPayInfo oPayInfo, IDHSDKCallback callback) {
        PayListDialog payListDialog = PayListDialog.newInstance(paytypes);
        // If newInstance returns null, nothing is shown and the callback is never called.
        if (payListDialog != null) {
            payListDialog.setPayInfo(dhsdkPayInfo);
            payListDialog.setCallback(callback);
            payListDialog.setOverseaPayInfo(oPayInfo);
            payListDialog.show(activity);
        }
    }

    /**
     * 单渠道支付
     *
     * @param dhsdkPayInfo
     */
    private void singlePay(DHPlatformPayInfo dhsdkPayInfo) {
        // Only the first pay code is used. The union result goes straight to the game callback.
        int type = Integer.valueOf(paytype[0]);
        mCurrentUnion = getPayUnion(type);

        if (mCurrentUnion == null) {
            callbackFail(2, "fail to init platform");
            return;
        }
        mCurrentUnion.pay(mActivity, dhsdkPayInfo, mDhsdkCallback);
    }

    private IDHPlatformUnion getPayUnion(int type) {
        ChannelCodes.PayChannel pay = new ChannelCodes.PayChannel(type);
        String channel = pay.getChannel();
        return PlatformHelper.createPlatform(channel);
    }

    /**
     * 传角色等信息
     */
    @Override
    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo gameUserInfo) {

        // Role info goes to the union of the first pay type, not the login union, and that union
        // replaces mCurrentUnion.
        if (paytype.length > 0) {
            int payType = Integer.valueOf(paytype[0]);

            mCurrentUnion = getPayUnion(payType);

            if (mCurrentUnion != null) {
                mCurrentUnion.setGameUserInfo(activity, type, gameUserInfo);
            }
        }
    }

    /**
     * On success it clears the login state, saves -2 so the next login opens the chooser, hides
     * the ball and reports request 4 with result 0. Any failure reports request 4 with result 1.
     */
    private class LogoutCallback implements IDHSDKCallback {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            if (resultCode == 0) {
                DHPlatform.getInstance().getSDKCfg().clearLoginState();
                PlatformHelper.saveLoginType(mActivity, -2);
                hideFloatBallAfterLogout(requestCode, resultCode);
                callbackOk(4, resultData);
            } else {
                callbackFail(4, "logout failed, pleas retry");
            }
        }
    }

    /**
     * 注销接口
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;

        // 当保存的登录方式为未知时，直接走dh登出的逻辑，不管当前的渠道登录到哪里
        int historyType = PlatformHelper.getLoginType(mActivity);
        // With a saved channel, that channel's SDK performs the logout. Otherwise the logout is
        // done locally with no channel call.
        if (-2 != historyType) {
            // 单渠道登出
            singleLogout(historyType);
            return;
        } else {
            // Calls the hide helper with request 4 and result 0 for this local logout, before
            // clearing the saved type and login state.
            hideFloatBallAfterLogout(4,
                    0);

            PlatformHelper.saveLoginType(mActivity, -2);
            DHPlatform.getInstance().getSDKCfg().clearLoginState();

            callbackOk(4, "logout success");
        }
    }

    /**
     * 单渠道登出
     *
     * @param type
     */
    private void singleLogout(int type) {
        LogoutCallback logoutCallback = new LogoutCallback();

        // The login union is looked up from the saved type. If none can be created, the logout
        // fails with request 4.
        mCurrentUnion = getLoginUnion(type);

        if (mCurrentUnion != null) {
            mCurrentUnion.logout(mActivity, logoutCallback);
        } else {
            callbackFail(4, "fail to init platform");
        }
    }

    private IDHPlatformUnion getLoginUnion(int type) {
        ChannelCodes.ChannelMapping login = new ChannelCodes.ChannelMapping(type);
        String channel = login.getChannel();
        return PlatformHelper.createPlatform(channel);
    }

    /**
     * 退出 处理退出对话框以及渠道退出
     *
     */
    void doExit() {
        // Exit goes to the last assigned union. With none, the game gets request 3 and result 0 at
        // once.
        if (mCurrentUnion != null) {
            mCurrentUnion.exit(mActivity, new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    Log.d("onExitCallback: " + requestCode + ","
                            + resultCode + "," + resultData);
                    // An exit result (request 3) is passed on with result 0 or 1. Any other
                    // request code is passed on unchanged.
                    if (requestCode == 3) {

                        if (resultCode == 0) {
                            DHPlatform.getInstance().getSDKCfg().clearLoginState();
                            mDhsdkCallback.onDHSDKResult(3,
                                    0, resultData);
                        } else {
                            mDhsdkCallback.onDHSDKResult(3,
                                    1, resultData);
                        }
                    } else {
                        mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                    }
                }
            });
        } else {
            // 如果没有渠道退出，直接返回cp退出回调
            mDhsdkCallback.onDHSDKResult(3,
                    0, "exit game");
        }

    }

    /**
     * 退出接口
     */
    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        // The login state is cleared up front, before the optional confirmation dialog is shown.
        DHPlatform.getInstance().getSDKCfg().clearLoginState();
        // The "dh_use_exit_dialog" option defaults to false, so without it exit goes straight to
        // doExit.
        boolean useExitDialog = DHFramework.getInstance().getConf(mActivity).DATA
                .getBoolean("dh_use_exit_dialog", false);

        if (useExitDialog) {
            Log.d("use exit dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            builder.setTitle("Are you sure you want to quit the game");

            // The dialog cannot be cancelled, so the player must press yes or no, and exactly one
            // result path runs.
            builder.setCancelable(false);
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    DHPlatform2dh.this.doExit();
                }
            });
            builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // "no" reports request 3 with result 1 to the callback given to this call.
                    dhsdkCallback.onDHSDKResult(3,
                            1, "exit game");
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Log.d("do not use exit dialog");
            doExit();
        }
    }

    /**
     * 生命周期 onCreate
     */
    @Override
    public void onCreate(Activity activity) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onCreate(activity);
        }
    }

    /**
     * 生命周期 onRestart
     */
    @Override
    public void onRestart(Activity activity) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onRestart(activity);
        }
    }

    /**
     * 生命周期 onNewIntent
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onNewIntent(activity, intent);
        }
    }

    /**
     * 生命周期 onStart
     */
    @Override
    public void onStart(Activity activity) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onStart(activity);
        }
    }

    /**
     * 生命周期 onResume
     */
    @Override
    public void onResume(Activity activity) {
        // The ball is shown before the union's own resume handling. onPause hides it before
        // pausing the union.
        showFloat(activity);
        if (mCurrentUnion != null) {
            mCurrentUnion.onResume(activity);
        }
    }

    /**
     * 显示悬浮窗
     */
    @Override
    public void showFloat(Activity activity) {

        // The ball shows only if the center is enabled and the SDK config reports a logged-in
        // user.
        if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin()) {
            FloatBall.getInstance(activity).show(mActivity);
        }
    }

    /**
     * 生命周期 onPause
     */
    @Override
    public void onPause(Activity activity) {
        hideFloat(activity);
        if (mCurrentUnion != null)
            mCurrentUnion.onPause(activity);
    }

    /**
     * 隐藏悬浮窗
     */
    @Override
    public void hideFloat(Activity activity) {
        if (showCenter()) {
            FloatBall.getInstance(activity).hide();
        }
    }

    /**
     * 是否可以显示用户中心
     *
     * @return
     */
    private boolean showCenter() {
        // Both parts must hold. For example, showCenter true with channel "abc" returns false.
        return showCenter && "dh".equals(channel);
    }

    /**
     * 生命周期 onStop
     */
    @Override
    public void onStop(Activity activity) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onStop(activity);
        }
    }

    /**
     * 生命周期 onDestroy
     */
    @Override
    public void onDestroy(Activity activity) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onDestroy(activity);
        }
        // Activity, callback and cached chooser are released and showCenter is reset.
        // mCurrentUnion, logintype and paytype are kept.
        mActivity = null;
        mDhsdkCallback = null;
        mCrossDialog = null;
        showCenter = true;
    }

    /**
     * 生命周期 onActivityResult
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (mCurrentUnion != null) {
            mCurrentUnion.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public class ComparatorPayItem implements Comparator<DHOverseaPayInfo.PayItem> {

        @Override
        public int compare(DHOverseaPayInfo.PayItem left, DHOverseaPayInfo.PayItem right) {
            // Orders pay items by ascending sort value. For example, sorts 1 and 3 give -2, so the
            // item with sort 1 comes first.
            return left.sort - right.sort;

        }

    }

    /**
     * 显示用户中心
     */
    @Override
    public void openUserCenter(Activity activity) {
        // 打开对应的webview
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The user center URL is passed to WebViewActivity under the "dh_web_url" extra, and the
        // page opens from the given activity.
        intent.putExtra("dh_web_url", DHUrl.userCenterUrl(activity));
        activity.startActivity(intent);
    }

}
