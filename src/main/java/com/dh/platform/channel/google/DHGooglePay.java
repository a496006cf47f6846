/*
 * Runs Google Play in-app payments and product lookups through static state shared by every
 * caller. A payment is a chain of steps: connect, consume purchases left over from earlier, create
 * a server order, resolve the product's details, then launch the billing UI. Each step is held in
 * mCurrentRunnable, tagged with its step name, and finishStep marks it done in stepResMap before
 * building the next step. Failures go through retryCurrentStep and checkRetryTimes, which re-run
 * the current step after one second up to per-step limits; finishPay reports the outcome to the
 * pay callback and resets the payment state. A separate product-query flow, started from the goods
 * list asset or querySkus, fills the detail caches that the payment's lookup step reads first.
 * Connection callbacks serve a running payment first, then a product query, then a purchase query
 * requested after login.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.TransDataCallback;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHSKUS;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.PlatformHelper;
import com.dh.platform.utils.TransDataStore;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single static holder for Google Play billing. It runs at most one payment and one product query
 * at a time. The payment advances through the steps init, consume old purchases, create order,
 * fetch product details and launch UI. Each step is wrapped in mCurrentRunnable, so retries and
 * reconnects re-run whichever step is current.
 */
public class DHGooglePay {
    //disconnect retry count
    private static int DISCONNECT_COUNT = 3;
    //sdk first launch status
    private static boolean firstLoad = false;
    //query history purchases once connected after login
    private static boolean queryHistoryPurchaseByLogin = false;
    /**
     * Set to true only in onBillingSetupFinished, after an OK feature check, and nothing shown
     * sets it back. It picks the ProductDetails APIs (true) or the SkuDetails APIs (false) both
     * for detail queries and for launching the billing flow, so the cache filled and the cache
     * read always match.
     */
    private static boolean isFeatureProductDetails = false;
    //error retry count
    private static int retryTimesLimit = 3;
    /**
     * The step names are both the keys of stepResMap and the values of GPTaskRunnable.step.
     * finishStep and checkRetryTimes compare them with equals to decide which flag to clear and
     * which retry counter to use.
     */
    private static String STEP_PAY_INIT = "stepInit";
    private static String STEP_PAY_CONSUME = "stepConsume";
    private static String STEP_PAY_GETORDER = "stepGetOrder";
    private static String STEP_PAY_QUERYSKU = "stepQuerySku";
    private static String STEP_PAY_LAUNCHUI = "stepLaunchUI";
    private static String TAG = "DHGooglePay";


    /**
     * Built once by initBillingClient and set back to null only by release, so the next
     * initBillingClient builds a fresh client.
     */
    private static BillingClient billingClient = null;

    //google service connection state
    private static boolean isServiceConnected = true;
    /**
     * Keeps at most one startConnection call outstanding at a time. Both listener callbacks clear
     * it, so a later request can connect again.
     */
    private static boolean isBillClientConnecting = false;
    //current activity
    private static Activity mActivity = null;
    //pay call back
    private static IDHSDKCallback mPayCallback = null;

    /**
     * True while the product-query flow owns the connection callbacks. onBillingSetupFinished and
     * onBillingServiceDisconnected route to that flow only when no payment is running.
     * finishQuerySkus clears it unless it starts a reload.
     */
    private static boolean startQuerySku = false;
    /**
     * Stops overlapping detail queries in queryInappRunnable. It is cleared by finishQuerySkus, by
     * startQueryRetry before each retry, and when the connection fails or drops.
     */
    private static boolean isQueryingRunnable = false;
    /**
     * Compared with DISCONNECT_COUNT in retryQuerySkus and with retryTimesLimit in
     * checkQueryRetryTimes, the query-side counterparts of the payment counters.
     */
    private static int queryDisconnectTimes = 0;
    private static int queryRetryTimes = 0;
    /**
     * Once true, queryInappRunnable does nothing and querySkus answers straight from dhskus unless
     * new product IDs call for a reload.
     */
    private static boolean isQueryLocalInappFinish = false;
    /**
     * Created lazily by getLocalSkuAndCache and then reused for every full query, reconnect and
     * retry.
     */
    private static GPTaskRunnable queryInappRunnable = null;
    //local iap
    private static CopyOnWriteArraySet<String> skuSet = new CopyOnWriteArraySet<>();
    /**
     * Set when querySkus adds IDs that skuSet did not hold. finishQuerySkus reacts to it by
     * running another full query instead of answering, so the answer covers the new IDs.
     */
    private static boolean needReloadSkus = false;
    //localiap result
    private static ArrayList<DHSKUS> dhskus = new ArrayList<>();
    //query skus callback
    private static IDHSDKCallback queryCallback = null;
    /**
     * Both caches are keyed by product ID. A full query clears and refills one of them, and a
     * payment lookup only adds a missing entry. Which one is used depends on
     * isFeatureProductDetails.
     */
    private static HashMap<String, ProductDetails> cacheProductDetails = new HashMap<>();
    private static HashMap<String, SkuDetails> cacheOldSkuDetails = new HashMap<>();

    /**
     * Each payment step sets its in-progress flag before starting async work and clears it when
     * the step finishes or fails. The runnable skips while its flag is set, so a retry timer and a
     * reconnect can't start the same step twice.
     */
    private static boolean isPayIniting = false;
    /**
     * True from startPay until finishPay. retryCurrentStep and finishPay do nothing while it is
     * false, so results that arrive after a reset are ignored.
     */
    private static boolean isPaying = false;
    /**
     * The last error seen is kept here so that, once retries run out, finishPay reports the error
     * that caused them.
     */
    private static String mCurrentErrorCode = "";
    private static String mCurrentErrorMsg = "";
    /**
     * Counts disconnection retries against DISCONNECT_COUNT. checkRetryTimes raises it and
     * retryCurrentStep checks it.
     */
    private static int mDisConnectTimes = 0;
    /**
     * The sum of the four per-step retry counters. finishPay sends it as retryCounts in a failed
     * result.
     */
    private static int mTotalRetryTimes = 0;
    //retry initbillingclient times
    private static int mInitTimes = 0;
    //retry query purchase times
    private static int mQueryPurchaseTimes = 0;
    //retry create trans id times
    private static int mGetTransIdTimes = 0;
    //retry query pay sku detail times
    private static int mQuerySkuDetailTimes = 0;
    /**
     * In-progress flags for the consume, order, lookup and launch steps, working the same way as
     * isPayIniting.
     */
    private static boolean isPayQueryPurchaseing = false;
    private static boolean isCreateTransId = false;
    private static boolean isQueryLocalSku = false;
    private static boolean isLaunchUIing = false;
    /**
     * Replaced by every step method. A reconnect, a timed retry and onBillingSetupFinished all run
     * whatever runnable is stored here, so the runnable must be in place before
     * executePayServiceRequest is called.
     */
    private static GPTaskRunnable mCurrentRunnable = null;
    /**
     * The caller's pay request, and below it the server order that getOrder creates. The lookup
     * step reads the order's product ID, launchPay reads its user and order IDs, and finishPay
     * copies its fields into the result.
     */
    private static DHPlatformPayInfo sDhsdkPayInfo = null;
    private static DHTransData dhTransData = null;
    /**
     * Maps each step name to whether it is done. startPay fills every key with false and
     * resetPayParam clears the map.
     */
    private static HashMap<String, Boolean> stepResMap = new HashMap<>();
    /**
     * The details of the product being paid for, filled by the lookup step from a cache or a
     * query. launchPay uses one of the two, chosen by isFeatureProductDetails.
     */
    private static ProductDetails mCurrentPaySku = null;
    private static SkuDetails mCurrentPayOldSku = null;
    /**
     * Shown by startPay for the whole payment and dismissed by resetPayParam.
     */
    private static DHLoadingDialog payDialog = null;

    /**
     * Remembers the activity, builds the client once with purchaseUpdateListener, reads the goods
     * list on the first call, and starts a connection when the client is not ready and none is
     * pending. The connection result arrives in clientConnectListener, which resumes whichever
     * flow is waiting.
     */
    public static void initBillingClient(Activity activity) {
        Log.d("call initBillingClient");
        mActivity = activity;
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchaseUpdateListener)
                    .enablePendingPurchases().build();
        }
        //query inapp sku only if app's first load
        if (!firstLoad) {
            // Set before reading the goods list so that a connection finishing later routes to the
            // product query. readLocalIapAndQuerySku sets firstLoad, so the asset is read only
            // once per process.
            startQuerySku = true;
            readLocalIapAndQuerySku();
        }
        // A ready client needs no connection. A pending attempt is left to finish, and its
        // callback resumes the waiting flow.
        if (!billingClient.isReady()) {
            if (!isBillClientConnecting) {
                isBillClientConnecting = true;
                billingClient.startConnection(clientConnectListener);
            }
        }
    }

    /**
     * A null result counts as failure. Only BillingResponseCode.OK counts as success.
     */
    private static boolean isSuccess(BillingResult billingResult) {
        return (null != billingResult && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    //pay function
    public static void startPay(final Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {

        // Starts a payment: it stores the inputs, marks the payment active, resets every step to
        // not done, shows the loading dialog and runs the init step now or after connecting.
        sDhsdkPayInfo = dhsdkPayInfo;
        mActivity = activity;
        mPayCallback = dhsdkCallback;
        isPaying = true;

        // All five keys must be present before any runnable runs, because every runnable and
        // callback reads them with get and unboxes the result.
        stepResMap.put(STEP_PAY_INIT, false);
        stepResMap.put(STEP_PAY_QUERYSKU, false);
        stepResMap.put(STEP_PAY_CONSUME, false);
        stepResMap.put(STEP_PAY_GETORDER, false);
        stepResMap.put(STEP_PAY_LAUNCHUI, false);

        payDialog = new DHLoadingDialog(activity);
        payDialog.showDialog();

        // The init step finishes at once when the client is ready. executePayServiceRequest and
        // onBillingSetupFinished call it only in that state, so on those paths it goes straight to
        // finishStep. If the client is found not ready here, it asks initBillingClient to connect
        // instead. Nothing happens while billingClient is null.
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "触发初始化Runnable");
                if (stepResMap.get(STEP_PAY_INIT)) {
                    Log.d(TAG + "初始化步骤已完成，无需重复操作");
                } else {
                    if (isPayIniting) {
                        Log.d(TAG + "正在初始化，取消本次Runnable");
                    } else {
                        isPayIniting = true;
                        //reconnect if billing client is not ready
                        if (null != billingClient) {
                            if (!billingClient.isReady()) {
                                initBillingClient(activity);
                            } else {
                                finishStep();
                            }
                        }
                    }
                }
            }
        };

        // The tag must be set before execution, because finishStep and checkRetryTimes read it to
        // decide what comes next.
        mCurrentRunnable.setStep(STEP_PAY_INIT);
        executePayServiceRequest();
    }

    /**
     * Runs the current step only while connected and ready. Otherwise it reconnects, and
     * onBillingSetupFinished runs mCurrentRunnable once setup succeeds. After the launch step is
     * done, no reconnect is started.
     */
    private static void executePayServiceRequest() {
        if (null != billingClient && isServiceConnected && billingClient.isReady()) {
            Log.d(TAG + "触发executeServiceRequest,可执行runnable：" + mCurrentRunnable.step);
            mCurrentRunnable.run();
        } else {
            if (stepResMap.get(STEP_PAY_LAUNCHUI)) {
                Log.d(TAG + "本次支付流程已完毕，禁止继续执行请求");
            } else {
                Log.d(TAG + "触发executeServiceRequest,连接谷歌服务");
                if (null != mActivity) {
                    initBillingClient(mActivity);
                }
            }
        }
    }

    /**
     * Marks the current step done, clears its in-progress flag and calls the next step's builder,
     * which replaces mCurrentRunnable. The order is init, consume, order, lookup, launch. After
     * the launch branch nothing more is built, and the payment then ends in
     * purchaseUpdateListener.
     */
    private static void finishStep() {
        String curStep = mCurrentRunnable.step;

        if (curStep.equals(STEP_PAY_INIT)) {
            Log.d(TAG + "-------------初始化完成----------------");
            isPayIniting = false;
            stepResMap.put(STEP_PAY_INIT, true);
            queryHistoryInappPurchaseBeforePay();

        } else if (curStep.equals(STEP_PAY_CONSUME)) {
            Log.d(TAG + "-------------支付前查询购买完成----------------");
            isPayQueryPurchaseing = false;
            stepResMap.put(STEP_PAY_CONSUME, true);
            getOrder();

        } else if (curStep.equals(STEP_PAY_GETORDER)) {
            Log.d(TAG + "-------------创建订单完成----------------");
            isCreateTransId = false;
            stepResMap.put(STEP_PAY_GETORDER, true);
            querySkuDetail();

        } else if (curStep.equals(STEP_PAY_QUERYSKU)) {
            Log.d(TAG + "-------------查询本地商品完成----------------");
            isQueryLocalSku = false;
            stepResMap.put(STEP_PAY_QUERYSKU, true);
            launchPay();

        } else if (curStep.equals(STEP_PAY_LAUNCHUI)) {
            Log.d(TAG + "-------------拉起界面完成----------------");
            isLaunchUIing = false;
            stepResMap.put(STEP_PAY_LAUNCHUI, true);
        }
    }

    // pay step 4, 拉起Google支付界面
    private static void launchPay() {
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "触发拉起UIRunnable");
                if (stepResMap.get(STEP_PAY_LAUNCHUI)) {
                    Log.d(TAG + "本次支付流程已完成，无需重复操作");
                } else if (isLaunchUIing) {
                    System.out.println(TAG + "已经正在拉起或已经拉起了LaunchUI");
                } else if (billingClient != null) {
                    isLaunchUIing = true;
                    BillingFlowParams billingFlowParams;
                    if (isFeatureProductDetails) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(mCurrentPaySku)
                                        .build()
                        );
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(dhTransData.getUserid())
                                .setObfuscatedProfileId(dhTransData.dhorder)
                                .build();
                    } else {
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mCurrentPayOldSku)
                                .setObfuscatedAccountId(dhTransData.getUserid())
                                .setObfuscatedProfileId(dhTransData.dhorder)
                                .build();
                    }

                    // An OK result only means the UI opened. The purchase outcome arrives later in
                    // purchaseUpdateListener. On failure the flag is cleared so that a retry can
                    // launch again.
                    BillingResult launchResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                    if (isSuccess(launchResult)) {
                        finishStep();
                    } else {
                        isLaunchUIing = false;
                        retryCurrentStep(launchResult);
                    }
                }
            }
        };
        mCurrentRunnable.setStep(STEP_PAY_LAUNCHUI);
        executePayServiceRequest();
    }

    // pay step 2, 创建下单
    private static void getOrder() {
        // Creates the server order on the UI thread through the platform config. On success the
        // caller's memo is copied into the order, its order info is stored through DHSPUtils, and
        // the order becomes the shared dhTransData. On failure the code gets a "dh" prefix and
        // checkRetryTimes counts the failure against mGetTransIdTimes.
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "下单Runnable");
                if (stepResMap.get(STEP_PAY_GETORDER)) {
                    Log.d(TAG + "下单步骤已完成，无需重复操作");
                } else {
                    if (isCreateTransId) {
                        Log.d(TAG + "正在创建订单，取消本次Runnable");
                    } else {
                        isCreateTransId = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DHPlatform.getInstance().getSDKCfg()
                                        .createTransData(mActivity, sDhsdkPayInfo, new TransDataCallback() {
                                            @Override
                                            public void onResult(DHTransData dhTransData) {
                                                dhTransData.setMemo(sDhsdkPayInfo.getMemo());
                                                DHSPUtils.getInstance(mActivity).putPayInfo(dhTransData.getOrderInfo());
                                                // The callback parameter shadows the static field,
                                                // so the class name is needed here. The field must
                                                // be assigned before finishStep, because the lookup
                                                // step reads the product ID from it.
                                                DHGooglePay.dhTransData = dhTransData;
                                                finishStep();
                                            }

                                            @Override
                                            public void onFailed(int code, String msg) {
                                                mCurrentErrorCode = "dh" + code;
                                                mCurrentErrorMsg = msg;
                                                // The flag is cleared before the retry is scheduled,
                                                // or the re-run runnable would skip as if the order
                                                // were still being created.
                                                isCreateTransId = false;
                                                checkRetryTimes(false);
                                            }
                                        });
                            }
                        });
                    }

                }
            }
        };
        mCurrentRunnable.setStep(STEP_PAY_GETORDER);
        executePayServiceRequest();
    }

    // pay step 1, query & consume history inapp orders
    private static void queryHistoryInappPurchaseBeforePay() {
        // Asks Google for INAPP purchases the account still holds. The listener of
        // queryPurchasesAsync(true) passes them to consumeBeforePay, which replaces this runnable
        // with a consume runnable under the same step tag, so retries repeat the consumption
        // rather than the query.
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "触发查询Runnable");
                if (stepResMap.get(STEP_PAY_CONSUME)) {
                    Log.d(TAG + "查询购买步骤已完成，无需重复操作");
                } else {
                    if (isPayQueryPurchaseing) {
                        Log.d(TAG + "正在进行支付前查询inapp购买，跳过本次Runnable");
                    } else {
                        isPayQueryPurchaseing = true;
                        queryPurchasesAsync(true);
                    }
                }
            }
        };
        mCurrentRunnable.setStep(STEP_PAY_CONSUME);
        executePayServiceRequest();
    }

    /**
     * The consume runnable has no done or in-progress guard. Each run passes the same list, which
     * recycleConsume shrinks from the front, so a retry resumes with the purchases still left.
     */
    private static void consumeBeforePay(final List<Purchase> plist) {
        Log.d(TAG + "购买前需要消耗Inapp个数：" + (null == plist ? "0" : plist.size()));
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "触发支付前消耗Runnable");
                recycleConsume(plist);
            }
        };
        mCurrentRunnable.setStep(STEP_PAY_CONSUME);
        executePayServiceRequest();
    }

    /**
     * Only the first purchase in the list is handled. It is uploaded, then consumed, and the
     * payment is reported as a success in the consume callback whatever the consume code was. The
     * purchase goes to the third-party upload only when the consume is OK.
     */
    private static void consumeAfterPay(List<Purchase> purchaseList) {
        try {
            Purchase purchase = purchaseList.get(0);
            if (purchase != null) {
                DHUploadPayInfo.uploadDhServer(mActivity, purchase);
                Log.d(TAG + "支付后待消耗");
                if (billingClient != null) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    Log.d(TAG + "支付后消耗");
                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                            int code = billingResult.getResponseCode();
                            Log.d(TAG + "Inapp消费结果:" + code);
                            finishPay(true, "0", "success", dhTransData);
                            //上报第三方
                            if (isSuccess(billingResult)) {
                                DHUploadPayInfo.uploadToThirdPlatform(mActivity, purchase);
                            }
                        }
                    });
                }
            } else {
                Log.d(TAG + "consumeAfterPay purchase is null");
                finishPay(true, "0", "consumeAfterPay purchase is null", dhTransData);
            }
        } catch (Exception e) {
            // Any exception here still ends the payment as a success, with the exception text as
            // the message.
            finishPay(true, "0", "consumeAfterPay exception," +
                    e.toString(), dhTransData);
            Log.e("consumeAfterPay exception:" + e.toString());
        }
    }

    /**
     * Inapp购买结果监听
     */
    private static PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        // Receives the outcome of the launched billing flow. A null result fails with code
        // "dhPUBRN", and OK with no purchases fails with the OK code as text. Any other code fails
        // with that code, so a user cancel (code 1) becomes a result with isCancel set. Outside a
        // payment, finishPay ignores all of these.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.d("onPurchasesUpdated");
            if (null == billingResult) {
                Log.d("onPurchasesUpdated: null BillingResult");
                finishPay(false, "dhPUBRN", "onPurchasesUpdated BillingResult is null", dhTransData);
            } else {
                //支付成功 开始消耗  消耗成功后回调的结果才是支付的结果 通知服务器发货
                if (isSuccess(billingResult)) {
                    if (null == list || list.size() == 0) {
                        finishPay(false, billingResult.getResponseCode() + "", "onPurchasesUpdated purchases is null", dhTransData);
                    } else {
                        consumeAfterPay(list);
                    }
                } else {
                    finishPay(false, billingResult.getResponseCode() + "", billingResult.getDebugMessage(), dhTransData);
                }
            }
        }
    };

    /**
     * Puts the signature and original JSON into a JSON object under the keys "signture" and
     * "signtureData" as spelled, and URL-encodes it as UTF-8. If building the JSON fails, the
     * partial object is used, and if encoding fails, the raw text is kept.
     */
    public static DHTransData getDHTransDataFromPurchase(Purchase purchase) {
        JSONObject object = new JSONObject();
        try {
            object.put("signture", purchase.getSignature());
            object.put("signtureData", purchase.getOriginalJson());
        } catch (JSONException e) {
            new DHException(e).log();
        }
        String sdkmemo = object.toString();
        try {
            sdkmemo = URLEncoder.encode(sdkmemo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }
        //purchases without obfuscated ids (e.g. promotions) have no account identifiers
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // The profile ID is the server order ID that launchPay passed to the billing flow, which
        // lets findTransData match the purchase to a stored order.
        String payload = accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId();
        return findTransData(purchase, sdkmemo, payload);
    }

    private static BillingClientStateListener clientConnectListener = new BillingClientStateListener() {
        // On a successful connection it records the feature support, then resumes one flow in this
        // order of priority: a running payment reruns mCurrentRunnable, a pending product query
        // runs queryInappRunnable, and a login purchase query repeats itself now that the client
        // is ready.
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.d("onBillingSetupFinished");
            isBillClientConnecting = false;
            if (isSuccess(billingResult)) {
                isServiceConnected = true;
                //谷歌商店支持的功能
                BillingResult featureResult = billingClient.isFeatureSupported("fff");
                int responseCode = featureResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("谷歌商店支持PRODUCT_DETAILS");
                    isFeatureProductDetails = true;
                } else {
                    Log.d("谷歌商店不支持PRODUCT_DETAILS，code:" + responseCode + "," + featureResult.getDebugMessage());
                }
                if (isPaying) {
                    Log.d(TAG + "onBillingSetupFinished onresume paying");
                    String curStep = mCurrentRunnable.step;
                    Log.d(TAG + "onBillingSetupFinished billingResult receive:" + curStep);
                    if (null != billingResult) {
                        if (null != mCurrentRunnable) {
                            mCurrentRunnable.setParams(billingResult);
                        }
                        if (isSuccess(billingResult)) {
                            if (null != mCurrentRunnable) {
                                mCurrentRunnable.run();
                            }
                        } else {
                            Log.d(TAG + "onBillingSetupFinished billingResult not null and no ok");
                            retryCurrentStep(billingResult);
                        }
                    } else {
                        Log.d(TAG + "onBillingSetupFinished billingResult is null");
                        retryCurrentStep(billingResult);
                    }
                } else if (startQuerySku) {
                    // The product query resumes only when no payment is running, because the
                    // payment branch above takes precedence.
                    Log.d("onBillingSetupFinished startQuerySku");
                    if (null != billingResult) {
                        if (null != queryInappRunnable) {
                            queryInappRunnable.setParams(billingResult);
                        }
                        if (isSuccess(billingResult)) {
                            if (null != queryInappRunnable) {
                                queryInappRunnable.run();
                            }
                        } else {
                            Log.d(TAG + "onBillingSetupFinished startQuerySku billingResult not null and no ok");
                            retryQuerySkus(billingResult);
                        }
                    } else {
                        retryQuerySkus(billingResult);
                    }
                } else if (queryHistoryPurchaseByLogin) {
                    // The query was requested while the client was not ready. Calling it again now
                    // runs queryPurchasesAsync and uploads the stored orders a second time.
                    Log.d(TAG + "onBillingSetupFinished queryHistoryPurchaseByLogin");
                    queryHistoryPurchaseByLogin(mActivity);
                } else {
                    Log.d(TAG + "onBillingSetupFinished no paying");
                }

            } else {
                // During a payment, a failed connection is retried only before the init step is
                // done. A null result makes retryCurrentStep treat it as a disconnection.
                if (isPaying) {
                    if (!stepResMap.get(STEP_PAY_INIT)) {
                        Log.d(TAG + "谷歌初始化过程中断开连接");
                        isPayIniting = false;
                        retryCurrentStep(null);
                    }
                } else if (startQuerySku) {
                    isQueryingRunnable = false;
                    retryQuerySkus(null);
                }
            }
        }

        // The cleared flags make the next request call startConnection again. The routing matches
        // the failure branch of onBillingSetupFinished.
        @Override
        public void onBillingServiceDisconnected() {
            // Try to restart the connection on the next request to
            // Google Play by calling the startConnection() method.
            isBillClientConnecting = false;
            isServiceConnected = false;
            if (isPaying) {
                if (!stepResMap.get(STEP_PAY_INIT)) {
                    Log.d(TAG + "谷歌初始化过程中断开连接");
                    isPayIniting = false;
                    retryCurrentStep(null);
                }
            } else if (startQuerySku) {
                isQueryingRunnable = false;
                retryQuerySkus(null);
            } else {
                Log.d(TAG + "非谷歌支付过程中断开连接");
            }
        }
    };

    /**
     * Consumes the purchases one at a time by recursion: it uploads the head, consumes it, and on
     * OK or ITEM_NOT_OWNED removes it and recurses. For example, three leftover purchases give
     * three consumes in a row, then an empty list calls finishStep and the order step begins. The
     * list must be mutable, because remove(0) changes it.
     */
    private static void recycleConsume(final List<Purchase> plist) {
        try {
            if (null == plist) {
                finishStep();
            } else {
                int size = plist.size();
                System.out.println(TAG + "Inapp待消耗个数：" + size);
                if (size == 0) {
                    finishStep();
                } else {

                    final Purchase purchase = plist.get(0);
                    DHUploadPayInfo.uploadDhServer(mActivity, purchase);
                    if (billingClient != null) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        Log.d(TAG + "支付前消耗");
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                int code = billingResult.getResponseCode();
                                Log.d(TAG + "Inapp消费结果:" + code);
                                // ITEM_NOT_OWNED counts like success because nothing is left to
                                // consume. Only an OK consume sends the purchase to the
                                // third-party upload.
                                if (code == BillingClient.BillingResponseCode.OK ||
                                        code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                    plist.remove(0);
                                    //下轮再继续消费,只在成功后才继续
                                    recycleConsume(plist);
                                    if (code == BillingClient.BillingResponseCode.OK) {
                                        DHUploadPayInfo.uploadToThirdPlatform(mActivity, purchase);
                                    }
                                } else {
                                    // Any other code stops the recursion with the head still in
                                    // the list, and retryCurrentStep decides between a retry and
                                    // ending the payment.
                                    retryCurrentStep(billingResult);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // An exception is only logged. The consume step stays unfinished and no retry is
            // scheduled.
            Log.e(e.toString());
        }
    }

    /**
     * A null result stands for a disconnection. It records a fixed error, ends the payment after
     * DISCONNECT_COUNT (3) disconnection retries, and otherwise schedules a reconnect only when
     * the client is not ready. A non-null result is either retried or ends the payment at once.
     * Nothing happens outside a payment or without a client.
     */
    private static void retryCurrentStep(BillingResult billingResponse) {
        if (isPaying && null != billingClient) {
            Log.d(TAG + "retryCurrentStep当前paying & billingclient not null");
            if (null == billingResponse) {
                mCurrentErrorCode = "-10245";
                mCurrentErrorMsg = "onBillingServiceDisconnected";
                //连接失败
                if (mDisConnectTimes >= DISCONNECT_COUNT) {
                    System.out.println(TAG + "超过断线重连次数");
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                } else {

                    if (!billingClient.isReady()) {
                        checkRetryTimes(true);
                    }
                }
            } else {
                //请求错误类型
                mCurrentErrorCode = billingResponse.getResponseCode() + "";
                mCurrentErrorMsg = billingResponse.getDebugMessage();
                Log.d(TAG + "retryCurrentStep 结果" + mCurrentErrorCode + "," + mCurrentErrorMsg);
                // -1, 2 and -3 are the library's SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and
                // SERVICE_TIMEOUT codes, and retryQuerySkus also retries on 12. Any other code,
                // for example 7, ends the payment at once with that code.
                if (mCurrentErrorCode.equals("-1")
                        || mCurrentErrorCode.equals("2")
                        || mCurrentErrorCode.equals("-3")
                        || mCurrentErrorCode.equals("12")) {
                    checkRetryTimes(false);
                } else {
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                }

            }
        } else {
            Log.d(TAG + "retryCurrentStep当前no paying");
        }
    }

    /**
     * Acts only while a payment is running, so a second report after the reset does nothing. A
     * failure fills in the error code and message, the cancel mark and retryCounts. For example,
     * two init retries and one order retry give {"retryCounts":3}. When an order exists, its memo
     * and order IDs are added. The callback gets 2 and then 0 for success or 1 for failure, before
     * all payment state is reset.
     */
    private static void finishPay(boolean isSuc, String errCode, String msg, DHTransData transData) {
        Log.d(TAG + " finishPay,isSuc:" + isSuc + ",msg:" + msg);
        if (isPaying) {

            SDKCallbackBean callbackBean = new SDKCallbackBean();
            if (!isSuc) {
                //response code 1 means the user canceled
                if ("1".equals(errCode)) {
                    // "1" is the library's USER_CANCELED response code as text, which the launch
                    // listener passes through unchanged.
                    callbackBean.setIsCancel("true");
                }
                callbackBean.setErrCode(errCode);
                callbackBean.setErrMsg(msg);
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("retryCounts", mTotalRetryTimes);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callbackBean.setResult(resultObj.toString());
            }
            if (null != transData) {
                callbackBean.setCpMemo(transData.getMemo());
                callbackBean.setSdkClientOrder(transData.getSdkClientOrder());
                callbackBean.setSdkServerOrder(transData.dhorder);
                callbackBean.setOriPayInfo(transData.getOriPayInfo());
            }
            String callbackStr = new Gson().toJson(callbackBean);
            if (null != mPayCallback) {
                mPayCallback.onDHSDKResult(2, isSuc ? 0 : 1, callbackStr);
            }

            resetPayParam();
        }
    }

    /**
     * Returns every payment field to its starting value. With mCurrentRunnable set to null, a
     * retry timer that fires later finds no runnable in its non-disconnect path and stops.
     */
    private static void resetPayParam() {
        isPayIniting = false;
        isPaying = false;
        mCurrentErrorCode = "";
        mCurrentErrorMsg = "";
        mDisConnectTimes = 0;
        mTotalRetryTimes = 0;
        mInitTimes = 0;
        mQueryPurchaseTimes = 0;
        mGetTransIdTimes = 0;
        mQuerySkuDetailTimes = 0;
        isPayQueryPurchaseing = false;
        isCreateTransId = false;
        isQueryLocalSku = false;
        isLaunchUIing = false;
        mCurrentRunnable = null;
        sDhsdkPayInfo = null;
        dhTransData = null;
        stepResMap.clear();
        mCurrentPaySku = null;
        if (payDialog.isShowing()) {
            payDialog.dismissDialog();
        }
        payDialog = null;
    }

    /**
     * Each retry uses a new Timer that fires once after 1000 ms on the timer's own thread. A
     * disconnection goes through executePayServiceRequest to reconnect first. Other failures
     * re-run the current runnable directly, since the step cleared its in-progress flag before
     * retrying.
     */
    private static void startRetry(final boolean isDisconnected) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println(TAG + "间隔时间已过，准备重试");
                if (isDisconnected) {
                    executePayServiceRequest();
                } else {
                    if (mCurrentRunnable != null) {
                        //重连不是断线，相当于实现非一次性Runnable
                        mCurrentRunnable.run();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Disconnection retries are always counted and scheduled here, because their limit is checked
     * in retryCurrentStep. Other failures use the current step's own counter. With retryTimesLimit
     * at 3, the fourth order failure finds mGetTransIdTimes at 3 and ends the payment, so a step
     * runs at most four times.
     */
    private static void checkRetryTimes(boolean isDisconnected) {

        if (isDisconnected) {
            mDisConnectTimes++;
            System.out.println(TAG + "断线重连次数" + mDisConnectTimes);
            startRetry(isDisconnected);

        } else {
            String curStep = mCurrentRunnable.step;
            if (curStep.equals(STEP_PAY_INIT)) {

                if (mInitTimes >= retryTimesLimit) {
                    System.out.println(TAG + "超过初始化重连次数" + retryTimesLimit);
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                } else {
                    mInitTimes++;
                    mTotalRetryTimes++;
                    System.out.println(TAG + "初始化重连次数" + mInitTimes);
                    startRetry(isDisconnected);
                }
            } else if (curStep.equals(STEP_PAY_CONSUME)) {
                if (mQueryPurchaseTimes >= retryTimesLimit) {
                    System.out.println(TAG + "超过支付前购买查询重连次数" + retryTimesLimit);
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                } else {
                    mQueryPurchaseTimes++;
                    mTotalRetryTimes++;
                    System.out.println(TAG + "支付前购买查询重连次数" + mQueryPurchaseTimes);
                    startRetry(isDisconnected);
                }
            } else if (curStep.equals(STEP_PAY_GETORDER)) {
                if (mGetTransIdTimes >= retryTimesLimit) {
                    System.out.println(TAG + TAG + "超过创建订单重连次数" + retryTimesLimit);
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                } else {
                    mGetTransIdTimes++;
                    mTotalRetryTimes++;
                    System.out.println(TAG + "创建订单重连次数" + mGetTransIdTimes);
                    startRetry(isDisconnected);
                }
            } else if (curStep.equals(STEP_PAY_QUERYSKU)) {
                if (mQuerySkuDetailTimes >= retryTimesLimit) {
                    System.out.println(TAG + "超过本地商品查询重连次数" + retryTimesLimit);
                    finishPay(false, mCurrentErrorCode, mCurrentErrorMsg, dhTransData);
                } else {
                    mQuerySkuDetailTimes++;
                    mTotalRetryTimes++;
                    System.out.println(TAG + "本地商品查询重连次数" + mQuerySkuDetailTimes);
                    startRetry(isDisconnected);
                }
            }
        }
    }

    // pay step 3, check sku first & find it before call launchBillingFLow
    private static void querySkuDetail() {
        // The lookup step first looks in the cache that matches isFeatureProductDetails, using the
        // order's product ID. A hit finishes the step straight away. A miss queries Google for
        // that product with querySkuDetail(true).
        mCurrentRunnable = new GPTaskRunnable() {
            @Override
            public void run() {
                Log.d(TAG + "触发获取本地商品Runnable");
                if (stepResMap.get(STEP_PAY_QUERYSKU)) {
                    Log.d(TAG + "查询本地步骤已完成，无需重复操作");
                } else {
                    if (isQueryLocalSku) {
                        Log.d(TAG + "正在查询本地商品，取消本次Runnable");
                    } else {
                        isQueryLocalSku = true;
                        boolean haveCacheDetail = false;
                        if (isFeatureProductDetails) {
                            if (cacheProductDetails.containsKey(dhTransData.getProid())) {
                                mCurrentPaySku = cacheProductDetails.get(dhTransData.getProid());
                                haveCacheDetail = true;
                            }
                        } else {
                            if (cacheOldSkuDetails.containsKey(dhTransData.getProid())) {
                                mCurrentPayOldSku = cacheOldSkuDetails.get(dhTransData.getProid());
                                haveCacheDetail = true;
                            }
                        }
                        if (haveCacheDetail) {
                            Log.d("发现该商品detail已缓存，直接拉起支付");
                            finishStep();
                        } else {
                            querySkuDetail(true);
                        }
                    }
                }
            }
        };
        mCurrentRunnable.setStep(STEP_PAY_QUERYSKU);
        executePayServiceRequest();
    }

    /**
     * The product-query counterpart of executePayServiceRequest. When the client is not ready it
     * connects, and onBillingSetupFinished then runs queryInappRunnable, as long as no payment is
     * running.
     */
    private static void executeQueryServiceRequest() {
        if (null != billingClient && isServiceConnected && billingClient.isReady()) {
            Log.d(TAG + "触发executeQueryServiceRequest,可执行queryrunnable");
            queryInappRunnable.run();
        } else {
            Log.d(TAG + "触发executeQueryServiceRequest,连接谷歌服务");
            if (null != mActivity) {
                initBillingClient(mActivity);
            }
        }
    }

    /**
     * Marks the query finished. A pending reload restarts the full query instead of answering, so
     * the caller gets one answer that includes the new IDs. Otherwise the callback gets 20 with 0
     * and the serialized dhskus, or 20 with 1 and an error, and an empty serialization counts as
     * failure.
     */
    private static void finishQuerySkus(boolean isSuc, String errCode) {
        //query finish
        Log.d("finishQuerySkus");
        isQueryingRunnable = false;
        isQueryLocalInappFinish = true;

        if (needReloadSkus) {
            needReloadSkus = false;
            isQueryLocalInappFinish = false;
            getLocalSkuAndCache();
        } else {
            //call back query result
            if (null != queryCallback) {
                Log.d("回调游戏querySku");
                if (isSuc) {
                    String skuResult = DHJsonUtils.toJson(dhskus);
                    if (!DHTextUtils.isEmpty(skuResult)) {
                        queryCallback.onDHSDKResult(20, 0, skuResult);
                    } else {
                        queryCallback.onDHSDKResult(20, 1, "query Skus fail skus is null");
                        DHLogger.e("000000::SDK_CLIENT_QUERY_SKUS", "401",
                                DHLogJson.Json().log("query Skus fail skus is null").toJson());
                    }
                } else {
                    queryCallback.onDHSDKResult(20, 1, "query Skus fail code : " + errCode);
                    DHLogger.e("000000::SDK_CLIENT_QUERY_SKUS", "401",
                            DHLogJson.Json().log("query Skus fail code : " + errCode).toJson());
                }
            }
            //重置查询字段
            startQuerySku = false;
        }

    }

    /**
     * Works like retryCurrentStep for product queries: a null result is a disconnection limited by
     * DISCONNECT_COUNT, and only service-side codes and 12 are retried. Any other code ends the
     * query with that code as text.
     */
    private static void retryQuerySkus(BillingResult billingResponse) {
        Log.d(TAG + "retryQuerySkus");
        if (null == billingResponse) {
            //连接失败
            if (queryDisconnectTimes >= DISCONNECT_COUNT) {
                System.out.println(TAG + "超过断线重连次数");
                finishQuerySkus(false, "超过断线重连次数");
            } else {
                if (!billingClient.isReady()) {
                    checkQueryRetryTimes(true);
                }
            }
        } else {
            //请求错误类型
            int errorCode = billingResponse.getResponseCode();
            String errorMsg = billingResponse.getDebugMessage();
            Log.d(TAG + "retryCurrentStep 结果" + errorCode + "," + errorMsg);
            //连接断开或者服务无效的才重连
            if (errorCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || errorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                    || errorCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || errorCode == 12) {
                checkQueryRetryTimes(false);
            } else {
                finishQuerySkus(false, errorCode + "");
            }

        }
    }

    private static void startQueryRetry(final boolean isDisconnected) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println(TAG + "间隔时间已过，准备重试");
                // Clears the guard first so that the re-run runnable actually queries instead of
                // skipping as if a query were still in flight.
                isQueryingRunnable = false;
                if (isDisconnected) {
                    executeQueryServiceRequest();
                } else {
                    if (queryInappRunnable != null) {
                        queryInappRunnable.run();
                    }
                }

            }
        }, 1000);
    }

    /**
     * Disconnections are counted and scheduled with no limit check here, since retryQuerySkus
     * checks that limit. Other failures stop once queryRetryTimes reaches retryTimesLimit.
     */
    private static void checkQueryRetryTimes(boolean isDisconnected) {
        if (isDisconnected) {
            queryDisconnectTimes++;
            System.out.println(TAG + "查询断线重连次数" + queryDisconnectTimes);
            startQueryRetry(isDisconnected);
            return;
        }
        if (queryRetryTimes >= retryTimesLimit) {
            System.out.println(TAG + "超过查询sku重连次数" + retryTimesLimit);
            finishQuerySkus(false, "超过查询sku重连次数");
        } else {
            queryRetryTimes++;
            startQueryRetry(isDisconnected);
        }
    }

    /**
     * Starts a full product query over skuSet. Setting startQuerySku lets the connection callbacks
     * resume it. The runnable is created once and skips when the query is finished or already
     * running.
     */
    private static void getLocalSkuAndCache() {
        Log.i(TAG + "call getLocalSkuAndCache");
        startQuerySku = true;
        if (null == queryInappRunnable) {
            queryInappRunnable = new GPTaskRunnable() {

                @Override
                public void run() {
                    if (isQueryLocalInappFinish) {
                        Log.d(TAG + "查询skus完成");
                    } else {
                        if (isQueryingRunnable) {
                            Log.d(TAG + "正在查询skus");
                        } else {
                            isQueryingRunnable = true;
                            //query all sku to cache
                            querySkuDetail(false);
                        }
                    }
                }
            };
        }
        executeQueryServiceRequest();
    }

    /**
     * Reads the asset dh_goods_list.json, whose "goodsList" array of strings holds the product
     * IDs, into skuSet. A missing or malformed file is only logged.
     */
    private static void readLocalIapAndQuerySku() {
        try {
            InputStreamReader isr = new InputStreamReader(mActivity.getAssets().open("dh_goods_list.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            JSONObject json = new JSONObject(builder.toString());
            JSONArray jsonArray = json.getJSONArray("goodsList");
            for (int i = 0; i < jsonArray.length(); i++) {
                skuSet.add((String) jsonArray.get(i));
            }
            Log.d(TAG + " found goodsList:" + skuSet.toString());
        } catch (IOException e) {
            Log.w("未获取到dh_goods_list.json配置");
        } catch (JSONException e) {
            Log.w("dh_goods_list.json配置格式错误");
        }
        // Set even when reading failed, so the asset is never read again. A query starts only when
        // at least one ID was loaded.
        firstLoad = true;
        if (skuSet.size() > 0) {
            getLocalSkuAndCache();
        }
    }

    //find the stored order for the payload, or build one from the purchase
    public static DHTransData findTransData(Purchase purchase, String sdkmemo, String payload) {
        // A stored order found by payload is used as it is, with only the purchase data added.
        // Otherwise an order is built from the app config and the purchase, and the payload
        // decides how it is filled.
        DHTransData dhTransData = TransDataStore.getInstance(mActivity).findByPayload(payload);
        if (null != dhTransData) {
            dhTransData.setSdkmemo(sdkmemo);
        } else {
            dhTransData = new DHTransData();
            Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
            dhTransData.region = bundle.getInt("dh_mode");
            dhTransData.setGameid(bundle.getInt("dh_appId") + "");
            // getSkus returns a list, so the product ID is that list's text form. For example, one
            // product gem_1 becomes "[gem_1]".
            dhTransData.setProid(purchase.getSkus() + "");
            dhTransData.setPronum("1");
            dhTransData.setSdkmemo(sdkmemo);
            dhTransData.setMemo("no db record");
            if (!DHTextUtils.isEmpty(payload)) {
                dhTransData.dhorder = payload;
                // A payload with underscores is split into user ID, price and channel. For
                // example, "u1_6.99_gp" gives user u1, price 6.99 and channel gp. With fewer than
                // three parts all three are empty strings, but the order is still marked as an SDK
                // order. A payload without underscores marks it as not one.
                if (payload.contains("_")) {
                    String[] parts = payload.split("_");
                    String userId = "";
                    String price = "";
                    String channel = "";
                    if (parts.length >= 3) {
                        userId = parts[0];
                        price = parts[1];
                        channel = parts[2];
                    }
                    dhTransData.setUserid(userId);
                    dhTransData.setPrice(price);
                    dhTransData.setChannel(channel + "");
                    dhTransData.isSDKOrder = true;
                } else {
                    dhTransData.isSDKOrder = false;
                }
            } else {
                Log.d("可能是google 促销活动  或者预注册发放奖励");
                // With no payload, the channel comes from PlatformHelper and the order ID is a
                // fixed placeholder. The order is still marked as an SDK order.
                dhTransData.setChannel(PlatformHelper.getChannelId(mActivity) + "");
                dhTransData.setMemo("no pay load");
                dhTransData.dhorder = "preregistorderid";
                dhTransData.isSDKOrder = true;
            }
        }
        return dhTransData;
    }

    /**
     * Queries INAPP details with whichever API isFeatureProductDetails selects. For a payment it
     * asks for the order's product; for a full query it asks for everything in skuSet. A usable
     * answer is OK with a non-empty list. A full query rebuilds dhskus and its cache and reports
     * through finishQuerySkus. A payment picks the matching product, caches it and finishes the
     * step.
     */
    private static void querySkuDetail(boolean forPay) {
        if (isFeatureProductDetails) {
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            if (forPay) {
                skuList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(dhTransData.getProid())
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            } else {
                for (String sku : skuSet) {
                    skuList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(skuList)
                            .build();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> skuDetailsList) {
                            boolean found = false;
                            // An OK answer with a null or empty list counts as a failure and goes
                            // to the retry path below.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                                if (!forPay) {
                                    dhskus.clear();
                                    // dhskus is replaced with a new list sized to the answer, so
                                    // the earlier result is gone before the new one is built.
                                    dhskus = new ArrayList<>(skuDetailsList.size());
                                    cacheProductDetails.clear();
                                }
                                for (ProductDetails skuDetails : skuDetailsList) {
                                    Log.d("skuDetails:" + skuDetails);
                                    if (!forPay) {
                                        cacheProductDetails.put(skuDetails.getProductId(), skuDetails);
                                        DHSKUS dhsku = new DHSKUS();
                                        dhsku.productId = skuDetails.getProductId();
                                        dhsku.productName = skuDetails.getTitle();
                                        //这里需要获取该商品的价格，返回
                                        dhsku.productPrice = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        dhsku.productCurrency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                        dhsku.productTitle = skuDetails.getTitle();
                                        dhsku.productDescription = skuDetails.getDescription();
                                        // The ProductDetails are turned into the old SkuDetails
                                        // JSON layout, so callers get the same originalData shape
                                        // under either API.
                                        dhsku.originalData = transferOriginalJson(skuDetails);
                                        dhskus.add(dhsku);
                                    } else {
                                        // Other products in the answer are skipped. The first
                                        // match becomes the product to pay for, and the loop stops
                                        // there.
                                        if (!skuDetails.getProductId().equals(dhTransData.getProid())) {
                                            continue;
                                        }
                                        mCurrentPaySku = skuDetails;
                                        if (!cacheProductDetails.containsKey(skuDetails.getProductId())) {
                                            cacheProductDetails.put(skuDetails.getProductId(), skuDetails);
                                        }
                                        found = true;
                                        finishStep();
                                        break;
                                    }
                                }
                                // When a payment query is answered without its product, the
                                // payment is handled as a failed query: the flag is cleared and
                                // the OK result goes to retryCurrentStep, which ends the payment,
                                // because OK is not a retried code.
                                if (!forPay) {
                                    finishQuerySkus(true, null);
                                } else if (!found) {
                                    // Without the paid product the payment fails as with an empty list
                                    isQueryLocalSku = false;
                                    retryCurrentStep(billingResult);
                                }

                            } else {
                                Log.e("payment failed query sku fail,code:" + billingResult.getResponseCode());
                                if (forPay) {
                                    isQueryLocalSku = false;
                                    retryCurrentStep(billingResult);
                                } else {
                                    retryQuerySkus(billingResult);
                                }
                            }
                        }
                    }
            );
        } else {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if (forPay) {
                // The order's product ID is added to skuSet for good, and the whole set is
                // queried. A payment lookup therefore also asks for every known product but uses
                // only the match. The addition does not set needReloadSkus.
                skuSet.add(dhTransData.getProid());
            }
            params.setSkusList(new ArrayList<>(skuSet)).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    boolean found = false;
                    //Query Succ & not empty
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null && skuDetailsList.size() > 0) {
                        //reset skuresult & callback fetched skus
                        if (!forPay) {
                            dhskus.clear();
                            dhskus = new ArrayList<>(skuDetailsList.size());
                            cacheOldSkuDetails.clear();
                        }

                        for (SkuDetails details : skuDetailsList) {
                            Log.d("skudetails,orijson:" + details.getOriginalJson());
                            if (!forPay) {
                                cacheOldSkuDetails.put(details.getSku(), details);
                                DHSKUS dhsku = new DHSKUS();
                                dhsku.productId = details.getSku();
                                dhsku.productName = details.getTitle();
                                //这里需要获取该商品的价格，返回
                                dhsku.productPrice = details.getPrice();
                                dhsku.productCurrency = details.getPriceCurrencyCode();
                                dhsku.productTitle = details.getTitle();
                                dhsku.productDescription = details.getDescription();
                                dhsku.originalData = details.getOriginalJson();
                                dhskus.add(dhsku);
                            } else {

                                if (!details.getSku().equals(dhTransData.getProid())) {
                                    continue;
                                }
                                mCurrentPayOldSku = details;
                                if (!cacheOldSkuDetails.containsKey(details.getSku())) {
                                    cacheOldSkuDetails.put(details.getSku(), details);
                                }
                                found = true;
                                finishStep();
                                break;
                            }

                        }
                        if (!forPay) {
                            finishQuerySkus(true, null);
                        } else if (!found) {
                            // Without the paid product the payment fails as with an empty list
                            isQueryLocalSku = false;
                            retryCurrentStep(billingResult);
                        }
                    } else {
                        Log.e("payment failed query sku fail,code:" + billingResult.getResponseCode());
                        if (forPay) {
                            isQueryLocalSku = false;
                            retryCurrentStep(billingResult);
                        } else {
                            retryQuerySkus(billingResult);
                        }
                    }
                }
            });
        }
    }

    //转换为与旧版SkuDetails格式兼容的json
    private static String transferOriginalJson(ProductDetails details) {
        // Writes the fields under their old SkuDetails names, with iconUrl and skuDetailsToken
        // left empty. price_amount_micros is the price times one million, so 0.99 gives 990000.
        // The text is built only after every field is set, so a JSON error returns "{}".
        String json = "{}";
        try {
            JSONObject detailsJson = new JSONObject();
            detailsJson.put("productId", details.getProductId());
            detailsJson.put("type", details.getProductType());
            detailsJson.put("title", details.getTitle());
            detailsJson.put("name", details.getName());
            detailsJson.put("iconUrl", "");
            detailsJson.put("description", details.getDescription());
            detailsJson.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
            detailsJson.put("price_amount_micros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            detailsJson.put("price_currency_code", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            detailsJson.put("skuDetailsToken", "");
            json = detailsJson.toString();
        } catch (JSONException je) {
            Log.e(TAG + " transferOriginalJson Exception:" + je.toString());
        }
        return json;
    }

    // 登陆后调用 查询当前账号inapp在google上购买记录(并上报) & 本地DHSPUtils中的历史订单自动上报一次
    public static void queryHistoryPurchaseByLogin(Activity activity) {
        // Setting the flag first means that, when the client is not ready, onBillingSetupFinished
        // repeats this call once connected, as long as no payment or product query claims the
        // callback. The stored history orders are uploaded on every call, connected or not.
        Log.d(TAG + " queryHistoryPurchaseByLogin");
        queryHistoryPurchaseByLogin = true;
        if (null != billingClient && isServiceConnected && billingClient.isReady()) {
            queryPurchasesAsync(false);
        }
        // Each key and value stored through DHSPUtils is passed to uploadHistoryDhServer as they
        // are.
        HashMap<String, String> historyMap = DHSPUtils.getInstance(activity).getHistoryDhSuccessOrder();
        if (historyMap != null) {
            Iterator<String> iter = historyMap.keySet().iterator();
            String key;
            String value;
            while (iter.hasNext()) {
                key = iter.next();
                value = historyMap.get(key);
                DHUploadPayInfo.uploadHistoryDhServer(activity, key, value);
            }
        } else {
            Log.d(TAG + " queryHistoryPurchase not found,all suc");
        }
    }

    /**
     * Before a payment, every non-null purchase in any state is queued for consuming, and a failed
     * query finishes the consume step without consuming anything. After login, only PURCHASED
     * purchases are uploaded and consumed, so pending ones are left alone.
     */
    private static void queryPurchasesAsync(final boolean isBeforePayCall) {
        if (null != billingClient) {
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (isBeforePayCall) {
                        if (isSuccess(billingResult)) {
                            if (null != list) {
                                Log.d(TAG + "支付前查询购买记录个数" + list.size());
                                boolean needConsume = false;
                                // A new ArrayList is needed because recycleConsume removes items
                                // from it as each consume succeeds.
                                final List<Purchase> needConsumeList = new ArrayList<>();
                                for (Purchase p : list) {
                                    Log.d(TAG + "支付前遍历查询到的购买：" + (null == p ? "null" : (p.getPurchaseState() + ",isacknow:" + p.isAcknowledged())));
                                    if (null != p) {
                                        needConsume = true;
                                        needConsumeList.add(p);
                                    }
                                }
                                if (needConsume) {
                                    consumeBeforePay(needConsumeList);
                                } else {
                                    consumeBeforePay(null);
                                }

                            } else {
                                consumeBeforePay(null);
                            }
                        } else {
                            //query failed, skip consuming
                            finishStep();
                        }
                    } else {
                        if (isSuccess(billingResult)) {
                            if (null != list) {
                                Log.d(TAG + "登录后查询购买记录个数" + list.size());
                                for (final Purchase p : list) {
                                    Log.d(TAG + "登录后遍历查询到的购买：" + (null == p ? "null" : (p.getPurchaseState() + ",isacknow:" + p.isAcknowledged())));
                                    // Each purchase is consumed on its own, with no retry. A
                                    // failed consume only skips the third-party upload.
                                    if (null != p && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        DHUploadPayInfo.uploadDhServer(mActivity, p);
                                        if (billingClient != null) {
                                            ConsumeParams consumeParams =
                                                    ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                                            Log.d(TAG + "登录后遍历后消耗");
                                            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                                    int code = billingResult.getResponseCode();
                                                    Log.d(TAG + "登录后Inapp消费结果:" + code);
                                                    if (isSuccess(billingResult)) {
                                                        DHUploadPayInfo.uploadToThirdPlatform(mActivity, p);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            });

            // The flag is cleared as soon as the request is sent, not when the answer arrives, so
            // a reconnect does not repeat a query that is already under way.
            if (!isBeforePayCall) {
                queryHistoryPurchaseByLogin = false;
            }
        }
    }

    /**
     * Ends the connection only if it is ready. A closed client can't connect again, so the next
     * initBillingClient builds a new one.
     */
    public static void release() {
        if (null != billingClient && billingClient.isReady()) {
            Log.d("BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * Only the latest callback is answered, because each call replaces queryCallback. New IDs are
     * added to skuSet and flag a reload. For example, with {a,b} already fetched, querySkus([b,c])
     * adds c and runs a full query of a, b and c before answering.
     */
    public static void querySkus(Activity activity, ArrayList<String> productIds, IDHSDKCallback dhsdkCallback) {
        queryCallback = dhsdkCallback;

        boolean needReload = false;

        for (String id : productIds) {
            if (!skuSet.contains(id)) {
                needReload = true;
                skuSet.add(id);
            }
        }

        if (needReload) {
            needReloadSkus = true;
        }

        // A query in flight will see needReloadSkus when it finishes and run again, so this call
        // only has to wait for it.
        if (isQueryingRunnable) {
            Log.d(TAG + " 正在查询请稍后");
        } else {
            // A query that exists but is neither finished nor running, such as one waiting for a
            // connection or a retry timer, is left alone here. It answers the new callback when it
            // finishes.
            if (isQueryLocalInappFinish) {
                if (needReloadSkus) {
                    Log.d(TAG + " 需要重新刷新sku");
                    isQueryLocalInappFinish = false;
                    needReloadSkus = false;
                    getLocalSkuAndCache();
                } else {
                    Log.d(TAG + " 已缓存sku");
                    finishQuerySkus(true, null);
                }
            } else if (null == queryInappRunnable) {
                // No goods list gave a first query, so this one is the first.
                needReloadSkus = false;
                // No earlier query consumed the flag, so it is cleared here, because this full
                // query already covers every ID now in skuSet.
                getLocalSkuAndCache();
            }
        }

    }


}
