/*
 * Bridges the DH platform's login, billing, logout, exit and in-app review calls to Google Play
 * services through one shared instance. Login needs initLogin first to build the sign-in options.
 * Then login creates the client, signs out any cached account and starts the sign-in activity. The
 * result returns through onActivityResult, is sent to the platform server by submitLogin, and the
 * outcome reaches the stored callback. Billing and SKU queries are handed to DHGooglePay, and
 * execExtended runs the Play review flow. Most entry points overwrite mActivity and mCallback, so
 * asynchronous results go to the most recent caller.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.server.util.Base64;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginResultCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DHPlatform2google extends IDHPlatformUnion {
    /**
     * Troubleshooting text that login sends as the failure message when checkPlayServices reports
     * that Play services are unavailable.
     */
    private static final String GOOGLE_LOGIN_INVALID = " google is invald, install or update google service. \n"
            + "谷歌登录系统初始化失败，请检查如下情况：\n"
            + "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）\n"
            + " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）\n"
            + " 3. 请检查代码工程是否配置谷歌参数 \n"
            + "6. 请检查APK签名是否与提交给谷歌的APK相同 \n"
            + "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 \n";

    private static final String GOOGLE_PAY_INVALID = " google is invald, install or update google service. \n"
            + "谷歌支付系统初始化失败，请检查如下情况：\n"
            + "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）\n"
            + " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）\n"
            + " 3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）\n"
            + "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）\n"
            + "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）\n"
            + "6. 请检查APK签名是否与提交给谷歌的APK相同 \n"
            + "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 \n"
            + "8. 请检查是否在谷歌后台正确配置了商品 \n";

    private static final String GOOGLE_COMMON_INVALID = " google is invald, install or update google service. \n";


    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach it
     * and every caller shares the fields below.
     */
    private static DHPlatform2google mDHPlatform2google = new DHPlatform2google();
    private GoogleSignInClient mGoogleSignInClient; // 谷歌登录客户端
    private GoogleSignInOptions signInOptions;
    /**
     * onActivityResult matches this request code to recognise the sign-in activity's result and
     * ignores all other codes.
     */
    public static final int RC_SIGN_IN = 4112; // 谷歌登录请求码
    private Activity mActivity;
    private IDHSDKCallback mCallback = null;
    private ConcurrentHashMap<String, Long> orderMap = new ConcurrentHashMap<>();
    private Handler handler = new Handler();

    private DHPlatform2google() {
    }

    /**
     * 用于sdk获取对象
     */
    public static DHPlatform2google getInstance() {
        return mDHPlatform2google;
    }

    @Override
    public String sdkVersion() {
        return "sdkplug2.1" + "_googlebilling6.0.1" + "_service18.1.0";
    }

    /**
     * 检查当前设备是否有谷歌框架
     *
     * @param context 上下文
     */
    private boolean checkPlayServices(Activity context) {
        // Returns true only for ConnectionResult.SUCCESS. For a user-resolvable error it also
        // posts the Play services error notification; an exception from posting is logged, not
        // thrown, and the method still returns false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        boolean ret = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e("checkPlayServices resultCode:" + resultCode);

            if (apiAvailability.isUserResolvableError(resultCode)) {
                try {
                    apiAvailability.showErrorNotification(context, resultCode);
                } catch (Exception e) {
                    new DHException(e).log();
                }
            } else {
                Log.e("This device is not supported");
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    /**
     * 登出
     */
    private void signOut() {
        // Reports logout code 4 with status 0 once the Google sign-out task completes, whatever
        // its outcome, or at once when login never created a client. Binding the listener to
        // mActivity means it is dropped if that activity stops first.
        if (mGoogleSignInClient != null) {
            Log.d("google signOut");
            mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    mCallback.onDHSDKResult(4, 0, "loginout success");
                }
            });
        } else {
            Log.d("google default loginout success");
            mCallback.onDHSDKResult(4, 0, "loginout success");
        }
    }

    /**
     * 登录
     */
    private void signIn() {
        // Uses the client that login created; the activity's result comes back to onActivityResult
        // under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo gameUserInfo) {
        Log.d("DHPlatform2google setGameUserInfo type:" + type);
        super.setGameUserInfo(activity, type, gameUserInfo);
        // Each time an SDK_LOGIN is reported, DHGooglePay is asked to query purchase history for
        // the now-known user.
        if (type.equals("SDK_LOGIN")) {
            DHGooglePay.queryHistoryPurchaseByLogin(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void pay(Activity activity, String json, IDHSDKCallback callback) {
        super.pay(activity, json, callback);
    }

    @Override
    public void initPay(Activity activity, IDHSDKCallback callback) {
        // The init acknowledgement is sent right after initBillingClient returns; nothing here
        // checks whether the billing client connected.
        mCallback = callback;
        mActivity = activity;
        DHGooglePay.initBillingClient(activity);
        mCallback.onDHSDKResult(0, 0, "init ok"); // 支付初始化成功
    }

    @Override
    public void initLogin(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        // Requesting an ID token for this server client ID is what lets handleSignInResult read
        // getIdToken and upload it.
        String serverClientId = DHFramework.getInstance().getConf(mActivity).DATA.getString("GOOGLE_SERVER_CLIENTID");
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
    }

    @Override
    public void querySkus(Activity context, ArrayList<String> skuList, IDHSDKCallback callback) {
        mActivity = context;
        mCallback = callback;
        DHGooglePay.querySkus(context, skuList, callback);
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;

        // A fresh client is built on every login from the signInOptions that initLogin stored.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions); // 创建登录客户端
        if (!checkPlayServices(activity)) {
            if (callback != null) {
                // Reports a login failure with the troubleshooting text, and no sign-in is
                // attempted.
                callback.onDHSDKResult(1, 1,
                        GOOGLE_LOGIN_INVALID);
            }
        } else {
            if (mGoogleSignInClient != null) {
                Log.d("google signOut first");
                // Signing out first starts the sign-in intent without a cached account. signIn
                // runs when the sign-out task finishes, whether it succeeded or not.
                mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        signIn();
                    }
                });
            } else {
                Log.d("google default loginout success");
                signIn();
            }
        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        Log.d("google onActivityResult " + requestCode + " " + resultCode + " ");
        if (requestCode == RC_SIGN_IN) { // 登录的回调
            // Decoded for any resultCode, so a cancelled sign-in also reaches the failure path
            // with its status code. Without result data there is nothing to decode: a failure.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                callbackLoginFail("", "no sign-in result");
                return;
            }
            handleSignInResult(result);
        }
    }

    /**
     * 提交登录到平台服务器
     */
    String handleSignInResult(GoogleSignInResult result) {
        // On success, builds a JSON payload from the account and device and passes it to
        // submitLogin. The platform server's reply decides whether the caller sees success or
        // failure. The return value is produced before that reply: the logged summary on success,
        // and an empty string on failure.
        String summary = "";
        if (result.getStatus() != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            summary = "登录成功用户名为：" + acct.getDisplayName() + "  邮箱为："
                    + acct.getEmail()
                    + " 头像地址为：" + acct.getPhotoUrl() + " Id为："
                    + acct.getId() + " GrantedScopes为："
                    + acct.getGrantedScopes();

            Log.d("google login result:" + summary);

            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("googleaccount", acct.getEmail());
            jsonObject.addProperty("googleid", acct.getId());
            jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mActivity));
            String token = acct.getIdToken();
            token = Base64.encode(token.getBytes()); // token以Base64编码后上传
            jsonObject.addProperty("googletoken", token);
            jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());
            // 一些扩展字段

            Uri photoUri = acct.getPhotoUrl();
            String name = acct.getDisplayName();

            try {
                // Name and photo URL are URL-encoded as UTF-8; for example, the display name "A B"
                // is sent as "A+B". An empty name or a missing photo becomes an empty string. If
                // encoding throws, the error is logged and the payload is still submitted.
                jsonObject.addProperty("name", !TextUtils.isEmpty(name) ? URLEncoder.encode(name, "utf-8") : "");
                jsonObject.addProperty("photo", photoUri != null ? URLEncoder.encode(photoUri.toString(), "utf-8") : "");
            } catch (UnsupportedEncodingException e) {
                new DHException(e).log();
            }

            // The channel ID passed to submitLogin is read from the framework config key
            // GOOGLE_CHANNELID.
            int channelId = DHFramework.getInstance().getConf(mActivity).DATA.getInt("GOOGLE_CHANNELID");
            // 提交到服务器
            DHPlatform.getInstance().getSDKCfg().submitLogin(mActivity, channelId, "", jsonObject, new LoginResultCallback() {
                @Override
                public void onResult(DHPlatformLoginResult dhsdkResult) {
                    Gson gson = new Gson();
                    try {
                        String result = gson.toJson(dhsdkResult);
                        // The login type is saved before success is reported. Any exception from
                        // serialising or saving turns into a login failure instead.
                        PlatformHelper.saveLoginType(mActivity, 1);
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(1, 0, result);
                        }
                    } catch (Exception e) {
                        new DHException(e).log();
                        callbackLoginFail("", e.toString());
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    callbackLoginFail(code + "", msg);
                }
            });
        } else {
            // Failure path, which includes a user cancel. The status code becomes the error-code
            // string that callbackLoginFail checks for the cancel value.
            int code = result.getStatus().getStatusCode();
            String msg = result.getStatus().toString();
            Log.d("google login fail, status: " + msg);
            callbackLoginFail(code + "", msg);
        }

        return summary;
    }

    /**
     * Reports a login failure to the current callback as a Gson-serialised SDKCallbackBean with
     * channel type google. The code "12501" sets only the cancel flag and leaves the error code
     * and message unset. Any other code, including the empty one from local failures, fills in
     * both.
     */
    private void callbackLoginFail(String code, String msg) {
        SDKCallbackBean bean = new SDKCallbackBean();

        String CANCEL = "12501";
        if (CANCEL.equals(code)) {
            bean.setIsCancel("true");
        } else {
            bean.setErrCode(code + "");
            bean.setErrMsg(msg);
        }
        bean.setChannelType("google"); // 渠道
        // 构造返回DHSDK数据
        String dhLoginResult = new Gson().toJson(bean);
        if (mCallback != null) {
            mCallback.onDHSDKResult(1, 1, dhLoginResult);
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        DHGooglePay.startPay(activity, info, callback);
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        signOut();
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // Exit makes no Google call; it is acknowledged at once through the given callback.
        mCallback.onDHSDKResult(3, 0, "exit google");
    }

    @Override
    public void onDestroy(Activity activity) {
        // Once the callback is cleared, a later login server reply skips reporting, because that
        // path null-checks mCallback. The billing client is released through DHGooglePay.
        mCallback = null;
        mActivity = null;
        DHGooglePay.release();
    }

    @Override
    public void execExtended(Activity activity, String json, final IDHSDKCallback callback) {
        mActivity = activity;
        Log.d("request review ");
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                Log.d("request review flow finish");
                // A failed request yields null and is treated the same as a missing result.
                ReviewInfo reviewInfo = task.isSuccessful() ? task.getResult() : null;
                if (reviewInfo == null) {
                    Log.d("request review info is null");
                    if (callback != null) {
                        callback.onDHSDKResult(40,
                                1,
                                "获取评价信息失败");
                    }
                } else {
                    showReviewFlow(activity, callback, manager, reviewInfo);
                }
            }
        });
    }

    private void showReviewFlow(Activity activity, final IDHSDKCallback callback,
                                final ReviewManager manager,
                                final ReviewInfo reviewInfo) {
        // Launching is posted to the activity's UI thread. A null activity skips the launch, and
        // no result is reported.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
                            // Success is reported whether or not the review UI appeared, because
                            // the flow task's result is not inspected.
                            Log.d("request review Complete");
                            if (callback != null) {
                                callback.onDHSDKResult(40,
                                        0,
                                        "success");
                            }
                        }
                    });
                }
            });
        }

    }
}
