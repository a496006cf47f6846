/*
 * Entry point for third-party payments. intercept validates the request, asks the DH server which
 * pay types apply, and routes the purchase. Several types open a selection dialog. A single type
 * either starts a native platform by name or opens a web payment page built from the request. When
 * the reply has no usable list, malformed JSON or an HTTP failure, payOld falls back to the plugin
 * passed to intercept.
 */
package com.dh.platform.channel.otherpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.api.base.DHBaseInterface;
import com.dh.api.pay.PayListDialog;
import com.dh.api.pay.WebPayDialog;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.Comparator;

/**
 * 海外第三方支付 dh渠道第3方支付入口
 * 
 *
 */
public class DHPlatform2otherpay implements DHBaseInterface {

	private Activity mActivity;
	/**
	 * Caller's callback, set by intercept and used by the asynchronous HTTP and web-dialog
	 * callbacks to report the final result.
	 */
	private IDHSDKCallback mDhsdkCallback;

	@Override
	public void intercept(Context context, Object plugin, String apiType, IDHSDKCallback dhsdkCallback,
			int requestCode, int resultCode, String payJson) {
		// Stored first because payOld, reached from the HTTP callbacks, pays through this plugin.
		mPlatformUnion = (IDHPlatformUnion) plugin;

		DHPlatformPayInfo dhPlatformPayInfo = DHJsonUtils.fromJson(payJson, DHPlatformPayInfo.class);
		// An unparsable request is reported with the caller's requestCode, while the checks below
		// report request code 2 and result 1.
		if (dhPlatformPayInfo == null) {
			if (dhsdkCallback != null) {
				dhsdkCallback.onDHSDKResult(requestCode, 1, "dhPlatformPayInfo is null");
			}
			return;
		}
		// The checks run in turn: areaId must be non-zero, roleId, currency and uid non-empty, and
		// price above zero. The first failure reports and stops.
		if (dhPlatformPayInfo != null && dhPlatformPayInfo.getAreaId() == 0) {
			dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : areaId error");
			return;
		}
		if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getRoleId())) {
			dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : roleId error");
			return;
		}
		if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getCurrency())) {
			dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
			Log.e("payinfo : currency error");
			return;
		}
		if (dhPlatformPayInfo == null || DHTextUtils.isEmpty(dhPlatformPayInfo.getUid())
				|| dhPlatformPayInfo.getPrice() <= 0) {
			dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
			return;
		}
		mActivity = (Activity) context;
		mDhsdkCallback = dhsdkCallback;
		DHHttpCallBack<String> httpCallback = new DHHttpCallBack<String>(mActivity, "dh_handling") {

			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				Log.d(msg);
				Gson gson = new Gson();
				DHOverseaPayInfo payInfo = null;
				try {
					payInfo = gson.fromJson(msg, DHOverseaPayInfo.class);

					// A null or empty list goes to payOld in the else branch.
					if (payInfo != null && payInfo.payList != null && payInfo.payList.size() > 0) {
						// Items are sorted by ascending sort value (sorts 3,1,2 become 1,2,3), so
						// paytypes[i] names payList item i.
						Collections.sort(payInfo.payList, new ComparatorPayItem());
						if (payInfo.payList.size() != 1) {

							String[] paytypes = new String[payInfo.payList.size()];
							for (int i = 0; i < payInfo.payList.size(); i++) {
								paytypes[i] = payInfo.payList.get(i).payName;
								Log.d("server p " + paytypes[i] + ":" + payInfo.payList.get(i).rebateIcon);
							}
							showPayList(mActivity, dhPlatformPayInfo, paytypes, payInfo,mDhsdkCallback);
						} else {
							// typeId 0 creates a native platform from payName; any other typeId is
							// paid through its linkUrl in a web dialog.
							if(payInfo.payList.get(0).typeId == 0){
								IDHPlatformUnion iDHPlatformUnion = PlatformHelper.createPlatform(payInfo.payList.get(0).payName);
								if(iDHPlatformUnion != null){
									iDHPlatformUnion.pay(mActivity, dhPlatformPayInfo, dhsdkCallback);
								}
							}else{
								// Fields are appended to linkUrl starting with "&", so linkUrl is
								// expected to carry a query string already. Text values go through
								// Uri.encode, areaId, price and proNum are appended as-is, and
								// sign, Ip and cpOrderId are sent empty.
								String url = payInfo.payList.get(0).linkUrl+"&token="+Uri.encode(CacheManager.getString("token"))+"&areaId="+dhPlatformPayInfo.getAreaId()
								+"&userId="+Uri.encode(dhPlatformPayInfo.getUid())+"&userName="+Uri.encode(dhPlatformPayInfo.getUname())
								+"&roleId="+Uri.encode(dhPlatformPayInfo.getRoleId())+"&proId="+Uri.encode(dhPlatformPayInfo.getProId())
								+"&proName="+Uri.encode(dhPlatformPayInfo.getProName())+"&price="+dhPlatformPayInfo.getPrice()
								+"&memo="+Uri.encode(dhPlatformPayInfo.getMemo())+"&remark="+Uri.encode(dhPlatformPayInfo.getRemark())
								+"&channel="+PlatformHelper.getChannelId(mActivity) +"&proNum="+dhPlatformPayInfo.getProNum()
								+"&gameId="+CacheManager.getString("dh_appId")
								+"&region="+Uri.encode(dhPlatformPayInfo.getRegion())+"&country=vietnam"+"&currency="+Uri.encode(dhPlatformPayInfo.getCurrency())
								+"&sign="+"&Ip="+"&platformId=1"
								+"&sdkMemo="+Uri.encode(dhPlatformPayInfo.getSdk_memo())
								+"&cpOrderId=";
								
								final WebPayDialog dialog = WebPayDialog.newInstance(url);
								dialog.showDialog(mActivity, "hpay");
								dialog.setDHSDKCallback(new IDHSDKCallback() {
									
									@SuppressLint("NewApi")
									@Override
									public void onDHSDKResult(int requestCode, int resultCode, String result) {
										Log.d("result "+requestCode+" "+ resultCode +"  "+result);
										// Only resultCode 100 with "success" in the text reports
										// 0; anything else reports 1 with "pay error" and the
										// text. The dialog is dismissed in every case.
										if(resultCode == 100){
											if(result.contains("success")){
												if(mDhsdkCallback != null){
													mDhsdkCallback.onDHSDKResult(2, 0, result);
												}
											}else{
												if(mDhsdkCallback != null){
													mDhsdkCallback.onDHSDKResult(2, 1, "pay error "+ result);
												}
											}
									    }else{
									    	if(mDhsdkCallback != null){
												mDhsdkCallback.onDHSDKResult(2, 1, "pay error "+ result);
											}
									    }
										dialog.dismiss();
									}
								});
							}
						}
					} else {
						Log.d("DHOverseaPayInfo payInfo is null");
						payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payJson);
					}

				} catch (JsonSyntaxException e) {
					// Malformed JSON is handled like an empty list.
					Log.d("json error "+e.toString());
					payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payJson);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				payOld(mActivity, dhPlatformPayInfo, mDhsdkCallback, payJson);
			}
		};

		// The reply to this request arrives in httpCallback.
		DHPlatform.getInstance().getSDKCfg().requestPayTypes(mActivity, dhPlatformPayInfo, httpCallback);

		httpCallback.onStart();

	}

	/**
	 * Runs the plugin's own payment on the activity's UI thread. The caller's callback is
	 * installed on the plugin and also wrapped, so only REQ_PAY results are forwarded through the
	 * pay call.
	 */
	private void payOld(final Activity activity, final DHPlatformPayInfo dhPlatformPayInfo,
			final IDHSDKCallback dhsdkCallback,String payJson) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlatformUnion.setDHSDKCallback(dhsdkCallback);
				mPlatformUnion.pay(mActivity, dhPlatformPayInfo, new IDHSDKCallback() {

					@Override
					public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
						if (requestCode == DHSDKConst.REQ_PAY) {
							if (dhsdkCallback != null) {
								dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
						}
					}
				});
			}
		});
	}

	IDHPlatformUnion mPlatformUnion;
	
	

	
	/**
	 * Returns a negative value when left sorts first, giving ascending order by sort.
	 */
	public class ComparatorPayItem implements Comparator<DHOverseaPayInfo.PayItem> {

		@Override
		public int compare(DHOverseaPayInfo.PayItem left, DHOverseaPayInfo.PayItem right) {
			return left.sort - right.sort;
		}
		 
	}

	public String sdkVersion() {
		return "v1.0.3";
	}
	
	
	/**
	 * Gives the dialog the sorted names plus the request, callback and full server list, so a
	 * choice can be matched to its item. Nothing opens if newInstance returns null.
	 */
	private void showPayList(final Activity activity, DHPlatformPayInfo dhsdkPayInfo, String[] paytypes,
			DHOverseaPayInfo oPayInfo,IDHSDKCallback callback) {
		PayListDialog payListDialog = PayListDialog.newInstance(paytypes);
		if (payListDialog != null) {

			payListDialog.setPayInfo(dhsdkPayInfo);
			payListDialog.setCallback(callback);
			payListDialog.setOverseaPayInfo(oPayInfo);
			payListDialog.show(activity);
		}
	}
}
