/*
 * Decides whether, and at what value, a game payment is reported to an ad media platform, then
 * records each reported value in the log system. getMediaUploadPay chooses a rule set from cached
 * config. When the cached JSON key dh_media_upload_style_2 is present, callbackMatchRule2 applies
 * it. Otherwise callbackMatchRuleOld reads separate cached keys. Both rule sets turn the fen
 * amount into whole yuan through scale, rounding and min/max checks, and transferAmount formats
 * the value per media type. uploadMediaUploadPay instead asks the server for the value and reports
 * it through the callback.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHMediaUploadBean;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DHMediaUploadUtils {
    //分
    public static final int MEDIA_UPLOAD_UNIT_FEN = 1;
    //元
    public static final int MEDIA_UPLOAD_UNIT_YUAN = 2;

    //媒体,热云
    public static final int MEDIA_TYPE_REYUEN = 1;
    //媒体,头条
    public static final int MEDIA_TYPE_TOUTIAO = 2;
    //媒体,广点通
    public static final int MEDIA_TYPE_GUANGDIANTONG = 3;
    //媒体,快手
    public static final int MEDIA_TYPE_KUAISHOU = 4;
    //媒体,百度
    public static final int MEDIA_TYPE_BAIDU = 5;

    /**
     * Returns "" for an unknown type, so log prefixes and the "media" request parameter become
     * empty rather than failing.
     */
    private static String getTagFromType(int type) {
        String TAG = "";
        switch (type) {
            case MEDIA_TYPE_REYUEN:
                TAG = "hotcloud";
                break;
            case MEDIA_TYPE_TOUTIAO:
                TAG = "oceanengine";
                break;
            case MEDIA_TYPE_GUANGDIANTONG:
                TAG = "gdt";
                break;
            case MEDIA_TYPE_KUAISHOU:
                TAG = "kuaishou";
                break;
            case MEDIA_TYPE_BAIDU:
                TAG = "baidu";
                break;
            default:
                break;
        }
        return TAG;
    }

    /**
     * Returns the value to report, or "0" when the payment must not be reported; callers treat "0"
     * as the skip signal.
     */
    private static String callbackMatchRuleOld(DHMediaUploadBean uploadBean){
        String tagStr = getTagFromType(uploadBean.getMediaType());
        String unitStr = getUnitFromBean(uploadBean);
        String result = "0";
        int currency = 0;
        float currency_amount = 0f;
        int min = 1;
        // The default bounds admit any amount of at least 1 yuan when no min or max is configured.
        int max = Integer.MAX_VALUE - 7;
        String mode = "floor";
        String pay = CacheManager.getString("dh_media_upload_pay");
        if ("false".equals(pay)){
            Log.d(tagStr + "本次支付不上报");
            return result;
        }else{
            String payScale = CacheManager.getString("dh_scale_price");
            // The old rule divides by this ratio, unlike rule 2, which multiplies: 1290 fen with
            // ratio 2 gives 12.9 / 2 = 6.45.
            float ratio = 1;
            if (!TextUtils.isEmpty(payScale)){
                try{
                    ratio = Float.parseFloat(payScale);
                }catch (Exception e){
                    Log.e("转换payScale异常："+payScale + "," + e.toString());
                }
            }

            String payMin = CacheManager.getString("dh_media_upload_min");
            if (!TextUtils.isEmpty(payMin)){
                // These parseInt calls sit outside any try, so a non-numeric cached min or max
                // throws out of getMediaUploadPay.
                currency = Integer.parseInt(payMin);
                // A configured min of 100 fen or less is ignored and min stays 1 yuan: "50" keeps
                // min 1, while "600" gives min 6.
                if (currency > 100){
                    currency_amount = priceFenToYuan(currency);
                    min = (int) Math.floor(currency_amount);
                }
            }

            String payMax = CacheManager.getString("dh_media_upload_max");
            if (!TextUtils.isEmpty(payMax)){
                currency = Integer.parseInt(payMax);
                currency_amount = priceFenToYuan(currency);
                max = (int) Math.floor(currency_amount);
            }

            String payMode = CacheManager.getString("dh_media_upload_mode");
            if (!TextUtils.isEmpty(payMode)){
                mode = payMode;
            }

            currency_amount = priceFenToYuan(uploadBean.getCurrencyAmountFen());
            currency_amount /= ratio;

            // Floor is the default; only the exact mode "round" switches to Math.round, so 6.5
            // yuan becomes 6 under floor and 7 under round.
            float currencyFinal = (int) Math.floor(currency_amount);
            if ("round".equals(mode)){
                currencyFinal = Math.round(currency_amount);
            }
            Log.d(tagStr + "比例：" + ratio + ",min：" + min + unitStr + ",max:" + max + unitStr + ",mode:" + mode + ",currency:" + currencyFinal);

            // Both bounds are inclusive and compare whole yuan, so an amount that rounds down to 0
            // is never reported under the default min of 1.
            if (currencyFinal >= min && currencyFinal <= max){
                result = transferAmount(currencyFinal,uploadBean);
                Log.d(tagStr + "打点支付数据 , 金额:" + result + unitStr);
            }
        }
        return result;
    }

    /**
     * The rules come from the ori JSON string instead of separate cache keys; absent keys keep the
     * same defaults as the old rule. Any parse failure is caught, and the method then returns "0".
     */
    private static String callbackMatchRule2(DHMediaUploadBean uploadBean,String ori){
        String tagStr = getTagFromType(uploadBean.getMediaType());
        String unitStr = getUnitFromBean(uploadBean);
        String result = "0";
        int currency = 0;
        float currency_amount = 0f;
        int min = 1;
        int max = Integer.MAX_VALUE - 7;
        String mode = "floor";

        Log.d(tagStr + ori);
        try {
            JSONObject oriJson = new JSONObject(ori);
            String pay = oriJson.optString("dh_media_upload_pay","true");
            if ("false".equals(pay)){
                Log.d(tagStr + "本次支付不上报");
                return result;
            }
            String payScale = oriJson.optString("dh_scale_price_discount", null);
            float ratio = 1;
            if (!TextUtils.isEmpty(payScale)){
                try{
                    ratio = Float.parseFloat(payScale);
                }catch (Exception e){
                    Log.e("转换payScale异常："+payScale + "," + e.toString());
                }
            }

            String payMin = oriJson.optString("dh_media_upload_min",null);
            if (!TextUtils.isEmpty(payMin)){
                currency = Integer.parseInt(payMin);
                if (currency > 100){
                    currency_amount = priceFenToYuan(currency);
                    min = (int) Math.floor(currency_amount);
                }
            }

            String payMax = oriJson.optString("dh_media_upload_max",null);
            if (!TextUtils.isEmpty(payMax)){
                currency = Integer.parseInt(payMax);
                currency_amount = priceFenToYuan(currency);
                max = (int) Math.floor(currency_amount);
            }

            String payMode = oriJson.optString("dh_media_upload_mode",null);
            if (!TextUtils.isEmpty(payMode)){
                mode = payMode;
            }

            currency_amount = priceFenToYuan(uploadBean.getCurrencyAmountFen());
            // Scaled by multiplication here: 1290 fen with a discount of 0.8 gives 12.9 * 0.8 =
            // 10.32, which floors to 10.
            currency_amount *= ratio;

            float currencyFinal = (int) Math.floor(currency_amount);
            if ("round".equals(mode)){
                currencyFinal = Math.round(currency_amount);
            }

            // The value has the form "fen|count". Amounts below the fen threshold are reported
            // only once every count such payments, tracked by a cached counter. With count 3,
            // small payments go report, skip, skip, report, skip, skip, and so on, because the
            // counter starts at 1, climbs to the limit, then resets.
            String perOrderValue = oriJson.optString("dh_media_upload_per_order_value", null);
            if (!TextUtils.isEmpty(perOrderValue)){
                String[] perOrderInfo = perOrderValue.split("\\|");
                int perOrderFen = Integer.parseInt(perOrderInfo[0]);
                currency_amount = priceFenToYuan(perOrderFen);
                int judgeValue = (int) Math.floor(currency_amount);
                // A missing count part only throws when this branch runs; the outer catch then
                // returns "0".
                if (currencyFinal < judgeValue){
                    int perOrderLimitCount = Integer.parseInt(perOrderInfo[1]);
                    String historyUpload = CacheManager.getString("tmpdh_media_upload_count");
                    int historyCount = 0;
                    if (TextUtils.isEmpty(historyUpload)){
                        historyCount = 1;
                        CacheManager.put("tmpdh_media_upload_count", String.valueOf(historyCount));
                    }else{
                        historyCount = Integer.parseInt(historyUpload);
                        if (historyCount < perOrderLimitCount) {
                            CacheManager.put("tmpdh_media_upload_count", String.valueOf(++historyCount));
                            // Returning "0" here skips both the min/max check and the log-system
                            // upload for this payment.
                            return result;
                        } else {
                            CacheManager.put("tmpdh_media_upload_count", String.valueOf(1));
                        }
                    }
                }
            }

            // Caps the reported yuan at the floored first field, for example "5000|..." limits any
            // larger amount to 50. The cap applies after the small-order counting and before the
            // min/max check.
            String forceValueStr = oriJson.optString("dh_media_upload_force_value", null);
            if (!TextUtils.isEmpty(forceValueStr)){
                int forceFen = Integer.parseInt(forceValueStr.split("\\|")[0]);
                currency_amount = priceFenToYuan(forceFen);
                int judgeValue = (int) Math.floor(currency_amount);
                if (currencyFinal > judgeValue){
                    currencyFinal = judgeValue;
                }
            }

            Log.d(tagStr + "比例：" + ratio + ",min：" + min + unitStr + ",max:" + max + unitStr + ",mode:" + mode + ",currency:" + currencyFinal);

            if (currencyFinal >= min && currencyFinal <= max){
                result = transferAmount(currencyFinal,uploadBean);
                Log.d(tagStr + "打点支付数据 , 金额:" + result + unitStr);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("callbackMatchRule2 exception:ori:" + ori + "," + e.toString());
        }

        return result;
    }

    /**
     * Entry point for local rule evaluation. Only a non-"0" result is recorded in the log system,
     * so skipped payments leave no log entry there.
     */
    public static String getMediaUploadPay(DHMediaUploadBean uploadBean){
        String ori = CacheManager.getString("dh_media_upload_style_2");
        String result = "0";
        if (!TextUtils.isEmpty(ori)){
            result = callbackMatchRule2(uploadBean,ori);
        }else{
            result = callbackMatchRuleOld(uploadBean);
        }

        if (!"0".equals(result)){
            uploadToLogSystem(uploadBean,result);
        }

        return result;
    }

    /**
     * Lets the server decide the reported value. The callback receives code 0 with the formatted
     * value when the response's "data" is positive. It receives code 1 with null on network
     * failure, a non-positive value or an unparsable response, so callback must be non-null.
     */
    public static void uploadMediaUploadPay(final DHMediaUploadBean uploadBean, final IDHSDKCallback callback){
        Context context = DHFramework.getInstance().getContext();
        String url = DHUrl.queryUrl(context,"media_upload_pay",null);

        ConcurrentHashMap<String,String> params = new ConcurrentHashMap<String,String>();
        params.put("productId",CacheManager.getString("dh_appId"));
        params.put("channel",CacheManager.getString("dh_channelId"));
        params.put("mainChannel",CacheManager.getString("dh_mainchannel"));
        params.put("secondChannel",CacheManager.getString("dh_secochannel"));

        float money = priceFenToYuan(uploadBean.getCurrencyAmountFen());
        String scale = CacheManager.getString("dh_scale_price_discount");
        if (!TextUtils.isEmpty(scale)){
            // Parsed outside any try, so a malformed cached discount throws to the caller before
            // any request is sent.
            float scalef = Float.parseFloat(scale);
            money *= scalef;
        }
        params.put("money",money+"");
        params.put("accountId",CacheManager.getString("accountid"));
        params.put("roleId",DHPlatform.getGameUserInfo().getRoleId());
        params.put("media",getTagFromType(uploadBean.getMediaType()));

        Log.d("uploadMediaUploadPay ori:" + params.toString());
        DHHttpUtils.postJson(context, url, params, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e("uploadMediaUploadPay onFailure: " + errorNo + "," + strMsg);
                callback.onDHSDKResult(DHSDKConst.REQ_MEDIA_UPLOAD_PAY,1,null);
            }

            @Override
            public void onSuccess(String result) {
                try{
                    Log.d("uploadMediaUploadPay onSuccess,result:" + result);
                    JSONObject resultJson = new JSONObject(result);
                    double returnData = resultJson.optDouble("data",0);
                    if (returnData > 0){
                        String uploadValue = transferAmount(returnData,uploadBean);
                        Log.d("uploadValue:"+uploadValue);

                        uploadToLogSystem(uploadBean,uploadValue);

                        callback.onDHSDKResult(DHSDKConst.REQ_MEDIA_UPLOAD_PAY,0,uploadValue);
                    }else{
                        callback.onDHSDKResult(DHSDKConst.REQ_MEDIA_UPLOAD_PAY,1,null);
                    }
                }catch (Exception e){
                    Log.e("uploadMediaUploadPay server rep:" + result + "," +e.toString());
                    callback.onDHSDKResult(DHSDKConst.REQ_MEDIA_UPLOAD_PAY,1,null);
                }
            }
        });
    }

    /**
     * Truncates to whole yuan first, then formats per media type. For 6.0, GUANGDIANTONG and BAIDU
     * get "600" fen, TOUTIAO gets "6", and the other types keep the double text "6.0".
     */
    private static String transferAmount(double amountF,DHMediaUploadBean uploadBean){
        String result = String.valueOf(amountF);
        int amount = (int) amountF;
        int amountFen = amount * 100;
        switch (uploadBean.getMediaType()){
            case MEDIA_TYPE_GUANGDIANTONG:
            case MEDIA_TYPE_BAIDU:
                result = String.valueOf(amountFen);
                break;
            case MEDIA_TYPE_TOUTIAO:
                result = String.valueOf(amount);
                break;
        }
        return result;
    }

    /**
     * Only labels logs and the log-system "unit" field; it does not change the amount, which
     * transferAmount formats by media type.
     */
    private static String getUnitFromBean(DHMediaUploadBean uploadBean){
        return uploadBean.getUploadUnit() == MEDIA_UPLOAD_UNIT_YUAN ? "元" : "分";
    }

    private static void uploadToLogSystem(DHMediaUploadBean uploadBean,String result){
        //打点上报
        try {
            JSONObject payJson = new JSONObject();
            // An unknown media type leaves the event id empty but still sends the log entry.
            String event_id = "";
            switch (uploadBean.getMediaType()) {
                case MEDIA_TYPE_REYUEN:
                    event_id = "000000::SDK_CLIENT_PAY_UPLOAD_REYUN";
                    break;
                case MEDIA_TYPE_TOUTIAO:
                    event_id = "000000::SDK_CLIENT_PAY_UPLOAD_TOUTIAO";
                    break;
                case MEDIA_TYPE_GUANGDIANTONG:
                    event_id = "000000::SDK_CLIENT_PAY_UPLOAD_GUANGDIANTONG";
                    break;
                case MEDIA_TYPE_KUAISHOU:
                    event_id = "000000::SDK_CLIENT_PAY_UPLOAD_KUAISHOU";
                    break;
                case MEDIA_TYPE_BAIDU:
                    event_id = "000000::SDK_CLIENT_PAY_UPLOAD_BAIDU";
                    break;
                default:
                    break;
            }

            payJson.put("amount", result);
            payJson.put("unit", getUnitFromBean(uploadBean));

            // Attaches the order id so the reported amount can be matched to the server order; any
            // failure here is swallowed so reporting never breaks payment flow.
            DHLogger.d(event_id, "401", DHLogJson.Json().log(payJson.toString()).data("sdk_server_order", uploadBean.getOrderId()).toJson());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 分转元
     */
    private static float priceFenToYuan(int priceFen) {
        // Float division, so 1290 becomes 12.9 within float precision.
        return Float.valueOf(priceFen + "") / 100;
    }
}
