/*
 * Connects the platform's union SDK to Facebook Login and the Graph API through one shared
 * instance. initLogin computes the key hash and calls doInit, which creates the static
 * CallbackManager and LoginManager and registers the login callback. login either checks a
 * still-valid current access token through loginCheck or logs out and shows FacebookLoginFragment;
 * the Facebook result comes back only when the host forwards activity results to onActivityResult.
 * loginCheck reads the Graph "me" profile, sends it to the platform's channel login and reports
 * JSON to the caller under request code 1. exec logs in first and then calls getFriends, which
 * sends the user's Facebook friend ids to the platform server.
 */
package com.dh.platform.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginResultCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.server.DHUrl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in one eager instance, so every caller shares the same managers, activity and
 * callback.
 */
public class DHPlatform2facebook extends IDHPlatformUnion {
    /**
     * mContext and mCallback are overwritten by initLogin, login, logout and exit, and read later
     * by asynchronous callbacks, so results go to whichever caller set them last.
     */
    private Activity mContext;
    private IDHSDKCallback mCallback;
    /**
     * Static and created only in doInit, then nulled in onDestroy; login and logout dereference
     * loginManager, so doInit must have run before them.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    private final String channelType = "facebook";
    /**
     * The constructor is private, so getInstance returns this single object.
     */
    private static DHPlatform2facebook mDHPlatform2facebook = new DHPlatform2facebook();

    private DHPlatform2facebook() {

    }

    public static DHPlatform2facebook getInstance() {
        return mDHPlatform2facebook;
    }

    /**
     * Returns null before doInit has run or after onDestroy; getCallbackManager returns the same
     * field.
     */
    public CallbackManager getCallbackMgr() {
        return callbackManager;
    }

    public LoginManager getLoginMgr() {
        return loginManager;
    }

    @Override
    public String sdkVersion() {
        return "16.2.0";
    }

    /**
     * Does nothing; the Facebook setup happens in initLogin instead.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {

    }

    @Override
    public void initLogin(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        this.mContext = activity;
        Bundle bundle = DHFramework.getInstance().getConf(mContext).DATA;
        // This runs before doInit, and callbackFail later reports KeyHash.keyHash in every failure
        // result.
        KeyHash.getKeyHash(mContext, mContext.getApplication().getPackageName());
        doInit();
    }

    public void doInit() {
        // A new CallbackManager is made on each call, and the login callback below is bound to it,
        // so onActivityResult must forward to this instance for the callback to fire.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // mCallback is read when the event arrives, not when the callback is
                        // registered, so it reaches the most recent caller of login or initLogin.
                        loginCheck(accessToken, mCallback);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported as request 1, result 1, just like a failure; the
                        // caller can tell them apart only by isCancel being "true".
                        if (mCallback != null) {
                            SDKCallbackBean socialBean = new SDKCallbackBean();
                            socialBean.setIsCancel("true");
                            socialBean.setChannelType("facebook");
                            String strJson = new Gson().toJson(socialBean);
                            mCallback.onDHSDKResult(1, 1, strJson);
                        }
                        Log.d("login cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("login fail facebook : " + e.toString());
                        // Facebook errors have no numeric code here, so an empty error code is
                        // sent with the exception text.
                        callbackFail(mCallback, "", e.toString());
                        new DHException(e).log();
                    }
                });
    }


    /**
     * Shows a loading dialog, then asynchronously fetches the profile for the token and turns it
     * into a platform channel login; every outcome ends in callback with request code 1, result 0
     * on success or 1 through callbackFail.
     */
    public void loginCheck(final AccessToken accessToken, final IDHSDKCallback callback) {
        final DHLoadingDialog dialog = new DHLoadingDialog(mContext);
        dialog.showDialog();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // Dismissed first so the dialog closes on both the success and the
                        // null-object branch.
                        dialog.dismissDialog();

                        if (object != null) {
                            String id = object.optString("id");
                            String name = object.optString("name");
                            String gender = object.optString("gender");
                            String email = object.optString("email");
                            JSONObject object_pic = object.optJSONObject("picture");
                            JSONObject object_data = object_pic.optJSONObject("data");
                            String photo = object_data.optString("url");
                            String locale = object.optString("locale");//本地化 语言_国家
                            Log.d("res:" + object.toString());
                            JsonObject jsonObject = new JsonObject();
                            // The access token goes only into the server payload; the logged copy
                            // below leaves it out.
                            jsonObject.addProperty("facebooktoken", accessToken.getToken());
                            jsonObject.addProperty("facebookid", id);
                            jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mContext));
                            jsonObject.addProperty("facebookaccount", email);
                            jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());

                            try {
                                // Name and photo URL are URL-encoded as UTF-8, so "Ann Lee" is
                                // sent as "Ann+Lee"; an empty value becomes "". If encoding
                                // throws, both keys may be missing from the payload.
                                jsonObject.addProperty("name", !TextUtils.isEmpty(name) ? URLEncoder.encode(name, "utf-8") : "");
                                jsonObject.addProperty("photo", !TextUtils.isEmpty(photo) ? URLEncoder.encode(photo, "utf-8") : "");
                            } catch (UnsupportedEncodingException e1) {
                                new DHException(e1).log();
                            }
                            jsonObject.addProperty("gender", gender);
                            // log without the access token
                            JsonObject logObject = new JsonObject();
                            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                                if (!"facebooktoken".equals(entry.getKey())) {
                                    logObject.add(entry.getKey(), entry.getValue());
                                }
                            }
                            Log.d("jsonObject:" + logObject.toString());
                            // Bundle.getInt returns 0 when the FACEBOOK_CHANNELID key is absent,
                            // so a missing setting sends channel id 0.
                            int channel_id = DHFramework.getInstance().getConf(mContext).DATA.getInt("FACEBOOK_CHANNELID");
                            DHPlatform.getInstance().getSDKCfg().loginWithChannel(mContext, channel_id, "", jsonObject, new LoginResultCallback() {
                                @Override
                                public void onResult(DHPlatformLoginResult result) {
                                    Gson gson = new Gson();
                                    try {
                                        // memo carries the raw Graph profile JSON so the caller
                                        // gets the Facebook fields along with the platform login
                                        // result.
                                        result.memo = object.toString();
                                        result.channelType = "facebook";
                                        String json = gson.toJson(result);
                                        // Records login type 2 for this channel before the success
                                        // result is sent.
                                        PlatformHelper.saveLoginType(mContext, 2);
                                        if (callback != null) {
                                            callback.onDHSDKResult(1, 0, json);
                                        }
                                    } catch (Exception e) {
                                        new DHException(e).log();
                                        callbackFail(callback, "", e.toString());
                                    }
                                }

                                @Override
                                public void onFailed(int errCode, String msg) {
                                    // The numeric code is sent as text, so 1001 becomes "1001".
                                    callbackFail(callback, "" + errCode, msg);
                                }
                            });
                        } else {
                            // A null profile object, such as one from a failed Graph call, is
                            // reported as a failure with this fixed message.
                            callbackFail(callback, "", "graph object is null");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the fields read above matter to the payload; the rest come back in the raw object
        // that ends up in memo.
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Every failure is reported as (1, 1) with the error code, the message, the channel and the
     * key hash, to the callback given. It does nothing when no callback is set.
     */
    private void callbackFail(IDHSDKCallback callback, String errCode, String msg) {
        if (callback == null) return;
        if (callback != null) {
            SDKCallbackBean socialBean = new SDKCallbackBean();
            socialBean.setErrCode(errCode);
            socialBean.setChannelType("facebook");
            socialBean.setErrMsg(msg);
            socialBean.setResult("facebook keyhash:" + KeyHash.keyHash);
            String strJson = new Gson().toJson(socialBean);
            callback.onDHSDKResult(1, 1, strJson);
        }
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Looks up the Facebook app package; NameNotFoundException means it is absent, in which case a
     * toast is shown and false is returned.
     */
    public boolean checkFacebookInstalled(Activity activity) {
        boolean isInstall = false;
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            Log.e("Facebook installed");
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Facebook not install");
            DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_facebook_install", activity));
        }
        return isInstall;
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        this.mCallback = callback;
        this.mContext = activity;
        // Both guards act only when a callback is set; with a null callback, login goes on past
        // them.
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            callbackFail(mCallback, "", "init fail");
            return;
        }
        if (!checkFacebookInstalled(activity) && mCallback != null) {
            callbackFail(mCallback, "", "Facebook app not install or not open");
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no token or an expired one, logOut clears any stale session before the login
        // fragment starts a fresh interactive login; its result returns through onActivityResult
        // to the callback registered in doInit.
        if (token == null || token.isExpired()) {
            loginManager.logOut();
            FacebookLoginFragment loginFrag = FacebookLoginFragment.newInstance();
            loginFrag.showDialog(mContext.getFragmentManager(), "FacebookLoginFragment");
        } else {
            // A valid token is still checked with the server; success is passed to mCallback,
            // while any failure or cancel falls back to a fresh interactive login instead of being
            // reported.
            loginCheck(token, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int request, int result, String data) {
                    if (request == 1 && result == 0) {
                        mCallback.onDHSDKResult(request, result, data);
                    } else {
                        loginManager.logOut();
                        FacebookLoginFragment loginFrag = FacebookLoginFragment.newInstance();
                        loginFrag.showDialog(mContext.getFragmentManager(), "FacebookLoginFragment");
                    }
                }
            });
        }
    }

    private void doLogin(Activity activity) {
        Arrays.asList("email", "public_profile");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("requestCode:" + requestCode + "," + "resultCode:" + resultCode);
        // Without this forwarding the FacebookCallback from doInit never runs; the null check
        // covers calls made before doInit or after onDestroy.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    protected void signOut(Activity activity, IDHSDKCallback callback) {

    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {

    }

    /**
     * Logout results use request code 4: result 1 with "init fail" when the SDK is not
     * initialised, result 0 after the Facebook session is cleared.
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        this.mContext = activity;
        this.mCallback = callback;
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            mCallback.onDHSDKResult(4, 1, "init fail");
            return;
        }
        loginManager.logOut();
        if (mCallback != null) {
            mCallback.onDHSDKResult(4, 0, "facebook logout");
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        // Reports exit as request 3, result 0 without touching the Facebook session.
        this.mCallback = callback;
        this.mContext = activity;
        mCallback.onDHSDKResult(3, 0, "exit facebook");
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clears the shared managers, so after this, login and logout need initLogin or doInit to
        // run again.
        callbackManager = null;
        loginManager = null;
        mCallback = null;
        mContext = null;
    }

    @Override
    public void exec(final Activity activity, String action, final IDHUnionSDKCallback callback) {
        Log.d("facebook exec");
        if (TextUtils.isEmpty(action) && callback != null) {
            callback.onFailure(null, 1, "参数不能为空 ");
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("me/friends");
        JSONObject json = null;
        try {
            json = new JSONObject(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            try {
                if (json.has("limit")) {
                    int limit = json.getInt("limit");
                    stringBuilder.append("?limit");
                    stringBuilder.append("=");
                    stringBuilder.append(limit);
                }
                if (json.has("before")) {
                    String before = json.getString("before");
                    stringBuilder.append("&before");
                    stringBuilder.append("=");
                    stringBuilder.append(before);
                }
                if (json.has("after")) {
                    String after = json.getString("after");
                    stringBuilder.append("&after");
                    stringBuilder.append("=");
                    stringBuilder.append(after);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logs in first so a current access token exists for the Graph call; because this callback
        // becomes mCallback, an interactive login's result also arrives here.
        login(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int request, int result, String data) {
                if (result == 0) {
                    getFriends(activity, callback, stringBuilder.toString());
                } else {
                    callback.onFailure(null, 1, "facebook  login fail  please  first  login");
                }
            }
        });
    }

    /**
     * Needs a saved platform login result, because the server request uses its account id, token
     * and region; without one the call fails at once.
     */
    private void getFriends(final Activity activity, final IDHUnionSDKCallback callback, String action) {
        Log.d("facebook getFriend");
        final DHPlatformLoginResult savedLogin = DHJsonUtils.fromJson(PlatformHelper.getLoginResult(activity), DHPlatformLoginResult.class);
        if (savedLogin == null) {
            callback.onFailure(null, 1, "没有登陆成功过   请用facebook账号登陆");
            return;
        } else {
            // Uses whatever access token is current at this point with a GET on the path built in
            // exec.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    action,
                    null, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (savedLogin == null) {
                                Log.d("facebook dataJson == null ");
                                if (callback != null) {
                                    callback.onFailure(null, 1, "facebook dataJson == null ");
                                }
                                return;
                            } else {
                                Log.d("facebook dataJson " + savedLogin.toString());
                                Log.d(response.getRawResponse());
                                String dataJson = response.getRawResponse();
                                Log.d("facebook response  " + dataJson);
                                // The friend ids are joined without quotes inside brackets, so ids
                                // 11 and 22 give "[11,22]"; an empty list gives "[]", and a parse
                                // error closes the bracket after whatever ids were already added.
                                if (!TextUtils.isEmpty(dataJson)) {
                                    final StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("[");
                                    try {
                                        JSONObject json = new JSONObject(dataJson);
                                        JSONArray array = json.getJSONArray("data");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsondata = array.getJSONObject(i);
                                                stringBuilder.append(jsondata.getString("id"));
                                                if (i != array.length() - 1) {
                                                    stringBuilder.append(",");
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    stringBuilder.append("]");
                                    //请求服务器
                                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                                    // The server action getoauthfriendid receives the app id and
                                    // channel id from manifest metadata together with the saved
                                    // user's id, token and region.
                                    params.put("action", "getoauthfriendid");
                                    params.put("appid", "" + DHMetaDataUtils.getInt(activity, "dh_appId"));
                                    params.put("userid", savedLogin.accountid);
                                    params.put("token", savedLogin.token);
                                    params.put("friendids", stringBuilder == null ? "" : stringBuilder.toString());
                                    params.put("channel", "" + DHMetaDataUtils.getInt(activity, "FACEBOOK_CHANNELID"));
                                    params.put("region", String.valueOf(savedLogin.region));
                                    // log without the user token
                                    ConcurrentHashMap<String, String> logParams = new ConcurrentHashMap<String, String>(params);
                                    logParams.remove("token");
                                    Log.d("facebook pull server params  " + logParams.toString());
                                    // The server reply is passed to the caller unparsed on
                                    // success; on failure the HTTP message is appended to the
                                    // error text.
                                    DHHttpUtils.get(activity, DHUrl.getAjaxQuickLoginUrl(activity), params, new DHHttpCallBack<String>() {
                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                            if (callback != null) {
                                                callback.onFailure(null, 1, "facebook pull server fail  " + strMsg);
                                            }
                                            Log.d("facebook pull server fail " + strMsg);
                                        }

                                        @Override
                                        public void onSuccess(String t) {
                                            Log.d("facebook pull server sucess data " + t);
                                            if (callback != null) {
                                                callback.onSuccess(t);
                                            }
                                        }
                                    });
                                } else {
                                    Log.d("facebook response null ");
                                    if (callback != null) {
                                        callback.onFailure(null, 1, "facebook response null ");
                                    }
                                }

                            }
                        }
                    });
            request.executeAsync();
        }

    }

    public class FriendBean {
        String name;
        String id;
    }
}
