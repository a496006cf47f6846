/*
 * Sends analytics events to Adjust as a channel singleton. trackEvent copies the event map and
 * reads the "adjust_open_gamepay_track" and "dh_eventName" config values. It then either sends the
 * event through trackPayEvent with revenue or sends it plain. Both paths finish in
 * trackAdjustEvent, which adds every map entry as a partner parameter before calling
 * Adjust.trackEvent.
 */
package com.dh.analysis.channel.adjust;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dh.DHSDKConst;
import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DHAnalysis2adjust extends AnalysisChannel  {

	private static DHAnalysis2adjust instance = new DHAnalysis2adjust();
	/**
	 * These two values tell game-reported payments apart from "sdk_pay" payments, but only in logs
	 * and in the DHLogger tag.
	 */
	private static int GAME_PAY_TYPE = 1;
	private static int SDK_PAY_TYPE = 2;
	private DHAnalysis2adjust() {
	}

	public static DHAnalysis2adjust getInstance() {
		return instance;
	}
	
	@Override
	public String sdkVersion() {
		return "4.27.0";
	}

	@Override
	public void init(Activity activity,final IDHSDKCallback dhsdkCallback) {
		Log.d("init");
		// Only reports success. dhsdkCallback must be non-null, because it is called without a
		// check.
		dhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INIT, DHSDKConst.RET_OK, "operation ok");
	}
	
	@Override
	public void trackEvent(Activity activity,String eventName, Map<String, Object> eventValue) {
		Log.d("adjust track : " + eventName);
		// Most paths use this copy of the caller's map, but the "sdk_pay" branch passes the
		// original map.
		HashMap<String, Object> mapValue = new HashMap<String, Object>(eventValue.size());
		mapValue.putAll(eventValue);

		Bundle data = DHFramework.getInstance().getConf(activity).DATA;
		boolean adjust_open_gamepay_track = data.getBoolean("adjust_open_gamepay_track", false);
		String pay_token = "";
		try {
			pay_token = data.getString("dh_eventName", "");
		} catch (Exception e) {
			Log.e("DHAnalysis2adjust trackEvent dh_eventName exception:"+e.toString());
		}
		
		// When "even_type" is set, only "pay" with the gamepay flag on is tracked. Any other
		// non-empty "even_type" value drops the event.
		String even_type = (String) eventValue.get("even_type");
		if(!TextUtils.isEmpty(even_type)){
			Log.d("evenType:"+even_type);
			if("pay".equals(even_type) && adjust_open_gamepay_track){//"even_type","pay"上报支付情况需要设置開關為true
				trackPayEvent(activity,eventName, mapValue,GAME_PAY_TYPE);
			}
		}else{
			if ("pay".equals(eventName)) {
				if (adjust_open_gamepay_track) {
					trackPayEvent(activity,eventName, mapValue,GAME_PAY_TYPE);
				}
				else{
					Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
				}
			}else if(pay_token.equals(eventName)){
				Log.d("pay_token:"+pay_token);
				
				
				if (adjust_open_gamepay_track) {
					trackPayEvent(activity,eventName, mapValue,GAME_PAY_TYPE);
				}
				else{
					Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
				}
			}
			else if ("sdk_pay".equals(eventName)) {
				// "sdk_pay" is always tracked, whatever the flag says. It is renamed "pay" so that
				// trackPayEvent looks up the Adjust event name from "dh_eventName".
				trackPayEvent(activity,"pay", eventValue,SDK_PAY_TYPE);
			} else {
				AdjustEvent event = new AdjustEvent(eventName);
				trackAdjustEvent(event,mapValue);

			}
		}

	
	}

	private  void trackPayEvent(Activity activity,String eventName, Map<String, Object> eventValue,int type) {

		Log.d("pay_token:"+DHMetaDataUtils.getString(activity, "dh_eventName"));
		String pay_token = DHFramework.getInstance().getConf(activity).DATA.getString("dh_eventName", "");
		Log.d("pay_token:"+pay_token);
		Log.d("eventName:"+eventName);
		Log.d("pay_token:eventName"+pay_token.equals(eventName));
		if(type == GAME_PAY_TYPE){
			Log.d("game adjust pay even");
		}else{
			Log.d("sdk adjust pay even");
		}
		double amount = 0;
		try {
			// Revenue is in cents: an Integer 1999 gives 19.99. Any other type throws and falls
			// back to parsing String.valueOf, so "1999" also gives 19.99. If both attempts fail,
			// the amount stays 0 and the event is still sent.
			amount = (int) eventValue.get("revenue") / 100.0;
		} catch (Exception e) {
			try {
				String rev = String.valueOf(eventValue.get("revenue"));//防止类型转换异常
				amount = Double.valueOf(rev) / 100.0;
				Log.e("revenue error");
			} catch (Exception e2) {
				if (eventValue != null) {
					DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY_ERR", "401",
							DHLogJson.Json().log(eventValue.toString()).toJson());
				}
				DHException exception = new DHException(e2);
				exception.printStackTrace();
			}
			
		}

		String currency = (String) eventValue.get("currency");
		// A missing "orderId" becomes the string "null" through String.valueOf.
		String orderId = String.valueOf(eventValue.get("orderId"));

		if (TextUtils.isEmpty(currency)) {
			currency = "USD";
		}

		String adjustEventName = eventName;
		// Only the literal "pay" is renamed, here using DHMetaDataUtils. An event that matched the
		// configured pay token keeps its own name.
		if ("pay".equals(eventName)) {
			adjustEventName = DHMetaDataUtils.getString(activity, "dh_eventName");
		}
		Log.d("adjust eventName  " + adjustEventName);
		Log.d("adjust currency : " + currency);
		Log.d("adjust price : " + amount);
		if(type == GAME_PAY_TYPE){
			DHLogger.d("000000::SDK_CLIENT_ADJUST_GAME_PAY", "401",
					DHLogJson.Json().log("SDK Track Pay : " + eventValue.toString()).data("price", String.valueOf(amount)).data("eventName", adjustEventName).toJson());
		}else{
			DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY", "401",
					DHLogJson.Json().log("SDK Track Pay : " + eventValue.toString()).data("price", String.valueOf(amount)).data("eventName", adjustEventName).toJson());
		}
		
		AdjustEvent event = new AdjustEvent(adjustEventName);
		event.setRevenue(amount, currency);
		event.setOrderId(orderId);
		trackAdjustEvent(event,eventValue);//不需要再处理amount 和order_id。

	}
	
	
	/**
	 * Every value must be non-null because toString is called on it. Revenue, currency and orderId
	 * entries are sent as partner parameters as well.
	 */
	private  void trackAdjustEvent(AdjustEvent event,Map<String, Object> eventValue){
		Log.d("adjust trackEvent : " +eventValue.toString());
		if (eventValue != null) {
			Set<String> keys = eventValue.keySet();//可能会存在adjust不识别的自定义key，暂时不处理。
			for (String key : keys) {
				String value = eventValue.get(key).toString();
				event.addPartnerParameter(key, value);
			}
		}
		Adjust.trackEvent(event);
	}
}
