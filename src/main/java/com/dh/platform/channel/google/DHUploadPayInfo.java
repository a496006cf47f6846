package com.dh.platform.channel.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.PayOrderCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DHUploadPayInfo {

	/**
	 * Holds the last activity passed to any entry point; callbacks and tracking helpers use
	 * whatever it holds when they run.
	 */
	private static Activity mActivity;

	// 将本地缓存的订单重新上传dh校验，成功后删除缓存
	public static void uploadHistoryDhServer(Activity activity, String orderId, String dhTransDataStr) {
		mActivity = activity;
		DHTransData dhTransData = null;
		try {
			Gson gson = new Gson();
			// A malformed cached string is only logged, leaving dhTransData null, so the entry is
			// neither verified nor deleted.
			dhTransData = gson.fromJson(dhTransDataStr, DHTransData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dhTransData != null) {
			final DHTransData data = dhTransData;
			DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, dhTransData, new PayOrderCallback() {

				@Override
				public void onResult(DHPlatformOrderResult orderResult) {
					Log.d("history orderResult success:" + orderResult.getResult());
					DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
							DHLogJson.Json().log("verify ok , " + data.toString()).toJson());
					// orderId must match the key saveDhSuccessOrder used; a failed verification
					// leaves the entry cached for another retry.
					DHSPUtils.getInstance(mActivity).deleteDhSuccessOrder(orderId);
				}

				@Override
				public void onFailed(int errorNo, String strMsg) {
					DHLogger.e("000000::SDK_CLIENT_VERIFY_ORDER", "401",
							DHLogJson.Json().log("verify failed , " + data.toString()).toJson());
					Log.d("verify failed, errorNo:" + errorNo + ", strMsg:" + strMsg);
				}
			});
		} else {
			Log.e("history dhTransData is null");
		}
	}

	/**
	 * Purchases in any state other than purchased are neither cached nor verified; the method only
	 * logs and returns.
	 */
	public static void uploadDhServer(Activity activity, Purchase purchase) {
		mActivity = activity;
		int state = purchase.getPurchaseState();
		/** Internal purchase state: item purchased. */
		if (state == 1) {
			Log.d("正在处理:" + purchase.getOriginalJson() + (purchase.isAcknowledged() ? ",已确认购买" : ",未确认购买"));
			final String payload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
			final DHTransData data = DHGooglePay.getDHTransDataFromPurchase(purchase);

			DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
					DHLogJson.Json().log("verify begin , " + data.toString()).toJson());
			Log.d("查询购买记录信息：" + data.toString());
			// The order is cached before verification starts, so it survives for
			// uploadHistoryDhServer until a success deletes it. A serialization failure only skips
			// the cache.
			try {
				Gson gson = new Gson();
				DHSPUtils.getInstance(mActivity).saveDhSuccessOrder(payload, gson.toJson(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
			DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, data, new PayOrderCallback() {

				@Override
				public void onResult(DHPlatformOrderResult orderResult) {
					Log.d("orderResult:" + orderResult.getResult());
					// doTrackPay reads this stored result to decide whether to report, and the
					// cache entry is removed only afterwards.
					DHSPUtils.getInstance(mActivity).updatePayInfo(payload, orderResult);
					DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
							DHLogJson.Json().log("verify ok , " + data.toString()).toJson());
					DHSPUtils.getInstance(mActivity).deleteDhSuccessOrder(payload);
				}

				@Override
				public void onFailed(int errorNo, String strMsg) {
					// Only error -200 is stored as a result, which makes doTrackPay skip this
					// order; other errors store nothing and keep the cached order.
					if (errorNo == -200) {
						DHPlatformOrderResult orderResult = new DHPlatformOrderResult();
						orderResult.setResult(-200);
						DHSPUtils.getInstance(mActivity).updatePayInfo(payload, orderResult);
					}
					DHLogger.e("000000::SDK_CLIENT_VERIFY_ORDER", "401",
							DHLogJson.Json().log("verify failed , " + data.toString()).toJson());
					Log.d("verify failed, errorNo:" + errorNo + ", strMsg:" + strMsg);
				}
			});
		}
		Log.d("uploadDhServer finish");
	}


	

	/**
	 * The pre-register marker is logged here, and doTrackPay later filters the same marker out of
	 * reporting.
	 */
	public static void uploadToThirdPlatform(Activity activity, Purchase purchase) {
		Log.i("DHUploadPayInfo uploadToThirdPlatform called");
		mActivity = activity;
		final DHTransData dhData = DHGooglePay.getDHTransDataFromPurchase(purchase);
		if (dhData != null && "preregistorderid".equals(dhData.dhorder)) {
			DHLogger.d("530005::SDK_CLIENT_PAY_PRE_REGISTER", "401",
					DHLogJson.Json().log("pre register order").toJson());
		}
		doTrackPay(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getOriginalJson(),
				purchase.getSignature(), dhData);
	}

	/**
	 * 将支付上报到第三方统计平台
	 * 
	 * @param orderID
	 *            订单号
	 */
	private static void doTrackPay(String orderID, String purchaseData, String dataSignature, DHTransData dhData) {

		// 第一步，获取本地保存的订单校验结果
		DHPlatformOrderResult spOrderInfo = DHSPUtils.getInstance(mActivity).getPayInfo(orderID);
		Log.d("doTrackPay orderID:" + spOrderInfo.getDh_order() + " code:" + spOrderInfo.getResult() + " SKU:"
				+ spOrderInfo.getProId() + " price:" + spOrderInfo.getPrice());
		// 第二步，判断支付结果 ，如果失败， 不上报
		if (spOrderInfo.getResult() == -200) {
			// -200 is the result uploadDhServer records on that verification error, so such orders
			// are never reported.
			return;
		}
		if (dhData == null) {
			return;
		}
		// 第三步，判断是否配置了统计平台，未配置不上报
		String analysis = DHFramework.getInstance().getConf(mActivity).DATA.getString("dh_analysisName", "");
		if (!TextUtils.isEmpty(analysis)) {
			// 第四步，如果是预注册购买，屏蔽上报
			if ("preregistorderid".equals(dhData.dhorder)) {
				Log.e("预注册奖励，屏蔽上报");
				return;
			} else {
				// 按配置的统计平台上报
				if (analysis.equals("tenjin")) {
					// Only the value "tenjin" takes this path, sending quantity 1 and the raw
					// purchase JSON and signature; any other non-empty value goes to
					// doTrackAdjust.
					doTrackTenjin(orderID, spOrderInfo.getProId(), spOrderInfo.getCurrency(), 1, spOrderInfo.getPrice(),
							purchaseData, dataSignature);
					return;
				}
				doTrackAdjust(orderID, spOrderInfo.getPrice(), spOrderInfo.getCurrency(), dhData);
			}
		} else {
			return;
		}
	}

	/**
	 * After the "pay" event is sent, the stored result under orderID is removed.
	 */
	private static void doTrackTenjin(String orderID, String productId, String currencyCode, int quantity,
			double unitPrice, String purchaseData, String dataSignature) {
		Log.d("doTackTenjin");

		HashMap<String, Object> payValue = new HashMap<String, Object>();
		payValue.put("productId", productId);
		payValue.put("currencyCode", currencyCode);
		payValue.put("quantity", quantity);
		payValue.put("unitPrice", unitPrice);
		payValue.put("purchaseData", purchaseData);
		payValue.put("dataSignature", dataSignature);
		DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "pay", payValue);
		DHSPUtils.getInstance(mActivity).remove(orderID);

	}

	/**
	 * Sends an "sdk_pay" event and removes the stored result. For one configured app id it also
	 * sends price-threshold events.
	 */
	private static void doTrackAdjust(String orderID, int revenue, String currency, DHTransData dhData) {

		Log.d("doTrackAdjust");
		HashMap<String, Object> payValue = new HashMap<String, Object>();
		payValue.put("revenue", revenue);
		payValue.put("currency", currency);
		payValue.put("orderId", orderID);

		// 第三方支付统计
		DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "sdk_pay", payValue);
		Log.d("track : " + payValue.toString());
		DHSPUtils.getInstance(mActivity).remove(orderID);
		String appid = CacheManager.getString("dh_appId");
		// Threshold events fire only when the cached dh_appId equals this exact value and purchase
		// data is present.
		if ("APP_ID_PLACEHOLDER".equals(appid) && dhData != null) {
			// 支付金额达到4.99美元、19.99美元时分别上报事件
			Log.e("流浪方舟上报adjust,货币:" + dhData.currency + ",价格:" + dhData.getPrice());
			// The price string is parsed as an integer and compared with 499 and 1999. For
			// example, "1999" fires both events and "500" only the first. A value that is not an
			// integer, such as "4.99", throws, is logged and leaves 0, so neither fires.
			Integer price = 0;
			try {
				price = Integer.parseInt(dhData.getPrice());
			} catch (Exception e) {
				Log.e("DHgoogle doTrackAdjust liulangfangzhou price :" + dhData.getPrice() + ",exception:" + e.toString());
			}
			if(price >= 499){
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("track_platform", "log");
				data.put("log", "pay over 4.99");
				data.put("log_level", "d");
				DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "530006::SDK_CLIENT_PAY_OVER_4.99_USD", data);
			}
			if(price >= 1999){
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("track_platform", "log");
				data.put("log", "pay over 19.99");
				data.put("log_level", "d");
				DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "530007::SDK_CLIENT_PAY_OVER_19.99_USD", data);
			}
		}
	}
}
