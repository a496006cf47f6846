/*
 * Sends phone-binding requests for the logged-in account: send asks for an SMS code, bind submits
 * that code with the number, and query asks which number is bound. Each checks the stored login
 * result, builds a form with action, token, appid, accountid and an optional connectrole, and
 * posts it to one shared endpoint. It turns the reply into a JSON string with info, success and
 * sometimes bindPhone, passed to IDHSDKCallback with the matching REQ_ code and status 0. Bad
 * input, no login, a failed request or a parse error gives status 1 with a message. captcha runs a
 * separate human check and reports through Callback, and delegate hands the flow to a dialog
 * instead.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定借口类
 */
public class DHBindingPhone {

    /**
     * Request codes passed as the first argument of onDHSDKResult, so one callback can tell send,
     * bind and query results apart.
     */
    public static int REQ_SEND_SMS = 102;
    public static int REQ_BIND_PHONE = 103;
    public static int REQ_QUERY_BIND_PHONE = 101;

    /**
     * Outcome of captcha: onSuccess only after the server confirms the validate value, onFailure
     * with a message otherwise.
     */
    interface Callback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * The listener built here drives the rest of the flow; validate() at the end runs the check,
     * and the result arrives later in onValidate or onError.
     */
    static void captcha(final Context context, final Callback callback) {

        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE) // 设置验证码模式，分为智能无感知和全弹出模式
                .debug(true) // 设置 debug 模式，开启后会输出日志
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        // 验证框准备完成
                        Log.i("Captcha: 准备完毕");
                    }

                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        // 验证结果回调，合作伙伴在此回调中将 validate 值二次校验
                        Log.i("验证成功: 校验码=" + validate + ", 结果信息=" + msg);

                        // Only the validate value is forwarded to the security host for a second
                        // check; result is not sent.
                        ConcurrentHashMap<String, String> param = new ConcurrentHashMap<String, String>();
                        param.put("validate", validate);


                        String queryUrl = DHUrl.queryUrl(context, "security", null);
                        String captchaUrl =  queryUrl + "/api/YDun/Validate";
                        DHHttpUtils.postJson(context, captchaUrl, param, new DHHttpCallBack<String>() {

                            @Override
                            public void onSuccess(String result) {
                                Log.d("验证结果：" + result);
                                // resultCode starts at 0, so a reply that cannot be parsed or
                                // lacks resultCode counts as failure, and only 10000 calls
                                // onSuccess. For example {"resultCode":10000} succeeds, while
                                // {"resultCode":500} or plain text fails with "请稍后再试".
                                int resultCode = 0;
                                try {
                                    resultCode = new JSONObject(result).optInt("resultCode");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (resultCode != 10000) {
                                    callback.onFailure("请稍后再试");
                                    return;
                                }

                                callback.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String errorMsg) {
                                Log.d("验证出错：code=" + errorNo + ", message=" + errorMsg);
                                callback.onFailure(errorMsg);
                            }
                        });


                    }

                    @Override
                    public void onError(int code, String message) {
                        // 验证出错，回调失败
                        Log.d("验证出错：code=" + code + ", message=" + message);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onClose(Captcha.CloseType type) {
                        // Closing is only logged, so closing the captcha without passing it
                        // produces no Callback call.
                        if (type == Captcha.CloseType.USER_CLOSE) {
                            Log.i("用户关闭");
                        } else if (type == Captcha.CloseType.TIP_CLOSE) {
                            Log.i("加载关闭");
                        } else if (type == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                            Log.i("校验通过，流程自动关闭");
                        } else {
                            Log.i("onClose: " + type);
                        }
                    }
                })
                .build(context);

        // The configuration, including its listener, must be passed to init before validate is
        // called.
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * All three requests share this endpoint on the loginHost; the action field tells the server
     * which operation is wanted.
     */
    private static String getAjaxUrl(final Context context) {
        String loginUrl = DHUrl.queryUrl(context, "loginHost", null);
        return loginUrl + "/Native/AjaxBindUserPhone.ashx";
    }

    /**
     * 绑定手机号
     *
     * @param param     {"mobile":"手机号","code":"验证码","connect":"可选"}
     */
    public static void bind(final Context context, final JSONObject param, final IDHSDKCallback sdkCbk) {
        final String code, mobile;
        // Both fields are required. A missing key makes getString throw and a null param throws as
        // well; either is reported as status 1 before any network call.
        try {
            code = param.getString("code");
            mobile = param.getString("mobile");
        } catch (Throwable e) {
            e.printStackTrace();
            sdkCbk.onDHSDKResult(REQ_BIND_PHONE, 1, "手机号为空");
            return;
        }

        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        Log.d("DHPlatformLoginResult=" + loginResult);
        // A user who is not logged in gets status 1 without a request, since token and accountid
        // come from this login result.
        if (!loginResult.isLogin()) {
            sdkCbk.onDHSDKResult(REQ_BIND_PHONE, 1, "用户未登录状态");
            return;
        }

        // 获取游戏配置id
        int appid = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");

        ConcurrentHashMap<String, String> postData = new ConcurrentHashMap<String, String>();
        postData.put("action", "bind");
        postData.put("token", loginResult.token);     // token用于确认登录用户
        postData.put("appid", Integer.toString(appid));   // 游戏id
        postData.put("code", code);               // 验证码
        postData.put("mobile", mobile);           // 手机号
        postData.put("accountid", loginResult.accountid); // 帐号id
        // Only bind adds the device hash, as mobileinfo.
        postData.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));

        // connect becomes connectrole only when present and not the text "null". optString returns
        // "" for a missing key, so {"connect":""} and an absent key both leave it out.
        if (param != null) {
            String connect = param.optString("connect");
            if (!connect.isEmpty() && !connect.equals("null")) {
                postData.put("connectrole", connect);
            }
        }

        // 日志中不输出token
        ConcurrentHashMap<String, String> logData = new ConcurrentHashMap<String, String>(postData);
        // The copy lets the token be removed from the logged data while postData still sends it.
        logData.remove("token");
        Log.d("PostData=" + logData);
        DHHttpUtils.post(context, getAjaxUrl(context), postData, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String errorMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + errorMsg);
                // Transport failures pass the HTTP layer's message through as status 1.
                sdkCbk.onDHSDKResult(REQ_BIND_PHONE, 1, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("onSuccess: " + result);

                JSONObject answer;
                try {
                    answer = new JSONObject();

                    JSONObject reply = new JSONObject(result);
                    String info = reply.optString("resultInfo");
                    // success defaults to "2", so 10000 gives "1" and 11025 or any other code
                    // gives "2". A reply without resultCode makes getInt throw and is reported as
                    // status 1 with "解析结果数据异常". For example
                    // {"resultCode":10000,"resultInfo":"ok","datum":"x"} becomes
                    // {"info":"ok","success":"1","bindPhone":"x"}.
                    String success = "2";

                    int resultCode = reply.getInt("resultCode");
                    if (resultCode == 10000) {
                        success = "1";
                    } else if (resultCode == 11025) {
                        success = "2";
                    }

                    answer.put("info", info);
                    answer.put("success", success);

                    // bindPhone is added only when datum is present and not the text "null".
                    String bindDatum = reply.optString("datum");
                    if(!bindDatum.isEmpty() && !bindDatum.equals("null")){
                        answer.put("bindPhone", bindDatum);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sdkCbk.onDHSDKResult(REQ_BIND_PHONE, 1, "解析结果数据异常");
                    return;
                }

                // Status 0 means a reply was parsed, not that binding succeeded; callers read the
                // success field for that.
                sdkCbk.onDHSDKResult(REQ_BIND_PHONE, 0, answer.toString());
            }
        });
    }

    /**
     * 发送短信
     *
     * @param param     {"mobile":"手机号","connect":"可选"}
     */
    public static void send(final Context context, final JSONObject param, final IDHSDKCallback sdkCbk) {

        // Only mobile is required; missing input and a missing login are handled as in bind, and
        // no device hash is sent.
        final String mobile;
        try {
            mobile = param.getString("mobile");
        } catch (Throwable e) {
            e.printStackTrace();
            sdkCbk.onDHSDKResult(REQ_SEND_SMS, 1, "手机号为空");
            return;
        }

        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        Log.d("DHPlatformLoginResult=" + loginResult);
        if (!loginResult.isLogin()) {
            sdkCbk.onDHSDKResult(REQ_SEND_SMS, 1, "用户未登录状态");
            return;
        }

        // 获取游戏配置id
        int appid = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");

        ConcurrentHashMap<String, String> postData = new ConcurrentHashMap<String, String>();
        postData.put("action", "sendcode");
        postData.put("token", loginResult.token);     // token用于确认登录用户
        postData.put("appid", Integer.toString(appid));   // 游戏id
        postData.put("mobile", mobile);           // 手机号
        postData.put("accountid", loginResult.accountid); // 帐号id
        if (param != null) {
            String connect = param.optString("connect");
            if (!connect.isEmpty() && !connect.equals("null")) {
                postData.put("connectrole", connect);
            }
        }

        // 日志中不输出token
        ConcurrentHashMap<String, String> logData = new ConcurrentHashMap<String, String>(postData);
        logData.remove("token");
        Log.d("PostData=" + logData);
        DHHttpUtils.post(context, getAjaxUrl(context), postData, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String errorMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + errorMsg);
                sdkCbk.onDHSDKResult(REQ_SEND_SMS, 1, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("onSuccess: " + result);

                JSONObject answer;
                try {
                    answer = new JSONObject();

                    JSONObject reply = new JSONObject(result);
                    String info = reply.optString("resultInfo");
                    // As in bind, any code other than 10000 yields "2", and 11022 maps to "2"
                    // explicitly. The answer from send never contains bindPhone.
                    String success = "2";

                    int resultCode = reply.getInt("resultCode");
                    if (resultCode == 10000) {
                        success = "1";
                    } else if (resultCode == 11022) {
                        success = "2";
                    }

                    answer.put("info", info);
                    answer.put("success", success);

                } catch (JSONException e) {
                    e.printStackTrace();
                    sdkCbk.onDHSDKResult(REQ_SEND_SMS, 1, "解析结果数据异常");
                    return;
                }

                sdkCbk.onDHSDKResult(REQ_SEND_SMS, 0, answer.toString());
            }
        });
    }

    /**
     * 查询帐号已绑定手机号，如果已绑定则返回当前绑定的手机否则为空
     *
     * @param param     {"connect":"可选"}
     */
    public static void query(final Context context, final JSONObject param, final IDHSDKCallback sdkCbk) {

        // Needs no input beyond the optional connect, so a null param is accepted here.
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        Log.d("DHPlatformLoginResult=" + loginResult);
        if (!loginResult.isLogin()) {
            sdkCbk.onDHSDKResult(REQ_QUERY_BIND_PHONE, 1, "用户未登录状态");
            return;
        }

        // 获取游戏配置id
        int appid = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");

        ConcurrentHashMap<String, String> postData = new ConcurrentHashMap<String, String>();
        postData.put("action", "querybind");
        postData.put("token", loginResult.token);     // token用于确认登录用户
        postData.put("appid", Integer.toString(appid));   // 游戏id
        postData.put("accountid", loginResult.accountid); // 帐号id
        if (param != null) {
            String connect = param.optString("connect");
            if (!connect.isEmpty() && !connect.equals("null")) {
                postData.put("connectrole", connect);
            }
        }

        // 日志中不输出token
        ConcurrentHashMap<String, String> logData = new ConcurrentHashMap<String, String>(postData);
        logData.remove("token");
        Log.d("PostData=" + logData);
        DHHttpUtils.post(context, getAjaxUrl(context), postData, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String errorMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + errorMsg);
                sdkCbk.onDHSDKResult(REQ_QUERY_BIND_PHONE, 1, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("onSuccess: " + result);

                JSONObject answer;
                try {
                    answer = new JSONObject();

                    JSONObject reply = new JSONObject(result);
                    String info = reply.optString("resultInfo");
                    // Only query has a three-way result: 10000 gives "1", 11052 gives "2", and any
                    // other code keeps the default "3". For example resultCode 11052 with datum
                    // "x" yields success "2" and bindPhone "x".
                    String success = "3";

                    int resultCode = reply.getInt("resultCode");
                    if (resultCode == 10000) {
                        success = "1";
                    } else if (resultCode == 11052) {
                        success = "2";
                    }

                    answer.put("info", info);
                    answer.put("success", success);

                    String bindDatum = reply.optString("datum");
                    if(!bindDatum.isEmpty() && !bindDatum.equals("null")){
                        answer.put("bindPhone", bindDatum);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure here is reported with a different message than in bind and
                    // send.
                    sdkCbk.onDHSDKResult(REQ_QUERY_BIND_PHONE, 1, "传入的查询数据异常");
                    return;
                }

                sdkCbk.onDHSDKResult(REQ_QUERY_BIND_PHONE, 0, answer.toString());
            }
        });
    }

    // 对话框形式
    public static void delegate(Activity activity, JSONObject param, final IDHSDKCallback sdkCbk) {
        // connectRole stays null unless connect is present and not the text "null". The dialog
        // receives it together with sdkCbk and is shown through the activity's fragment manager
        // under the tag "dialog".
        String connectRole = null;
        if (param != null) {
            String connect = param.optString("connect");
            if (!connect.isEmpty() && !connect.equals("null")) {
                connectRole = connect;
            }
        }
        DHBindingPhoneDialog dlg = new DHBindingPhoneDialog(connectRole, sdkCbk);
        dlg.show(activity.getFragmentManager(), "dialog");
    }
}
