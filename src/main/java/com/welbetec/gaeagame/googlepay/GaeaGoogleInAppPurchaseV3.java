/*
 * Runs Google Play in-app billing for three flows: a normal purchase, re-delivery of owned but
 * unconsumed items, and the pre-registration reward; it also answers product-detail queries in
 * batches. The purchase flows share one path: initIabHelper sets up the static IabHelper,
 * queryProductInfo reads the inventory, and then either createGaeaOrder and launchPurchaseFlow
 * run, or an owned purchase is sent to the backend directly. A purchase the backend accepts with
 * code 0 is consumed through consumeProduct, which reports it to AppsFlyer and ends with finish.
 * The flags isAdditionalOrder and isGoogleWelfare pick the branch inside the shared callbacks, so
 * they must be set before initIabHelper runs. finish disposes the helper and nulls it, which ends
 * any flow still waiting on a callback.
 */
package com.welbetec.gaeagame.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayBase;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayManager;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabHelper;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabResult;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Inventory;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Purchase;
import com.welbetec.gaeagame.googlepay.googleinapp.util.SkuDetails;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：<p>谷歌内购相关操作<p>
 */
public class GaeaGoogleInAppPurchaseV3 extends GaeaGamePayBase {
    /**
     * Log tag shared by every log call in this class, including those inside the anonymous
     * listeners.
     */
    private static final String TAG = "GaeaGoogleInAppPurchaseV3";
    //是否是补单
    public boolean isAdditionalOrder = false;
    //是否是google预约
    public boolean isGoogleWelfare = false;
    //商品ID列表
    ArrayList<String> mProductIdList;
    //商品info列表
    ArrayList<String> queryProductInfo;
    //渠道角色信息
    GaeaGamePayInfo mGaeaPayInfo;
    //google结果返回值常量
    public static final String GOOGLE_IabHelper_NULL = "pay fail, IabHelper is null";
    /**
     * Passed to finish or to the product callback when GaeaConfig.google_play_key is null, before
     * any helper is created.
     */
    public static final String GOOGLE_KEY_NULL = "google key is null.";

    /**
     * Static, so every instance shares one helper; finish on any instance disposes it and sets it
     * to null, and each start method creates a new one.
     */
    static IabHelper mHelper; // Google支付帮助类

    //商品查询参数
    int queryProductNum; // 商品信息查询数量
    /**
     * Start index in queryProductList of the next batch still to be queried; it moves forward by
     * 10 per full batch.
     */
    int queryProductIdx; //商品信息查询下标
    /**
     * Holds the caller's list for the whole batch query, because queryProductInfos slices later
     * batches from it inside async callbacks.
     */
    ArrayList<String> queryProductList; //商品查询列表

    /**
     * Only passes the activity and channel name to the base class; the flags keep their defaults
     * until a start method sets them.
     */
    public GaeaGoogleInAppPurchaseV3(Activity mActivity, String pay_Channel_Name) {
        super(mActivity, pay_Channel_Name);
    }

    /**
     * 返回字符串中第一个数字的下标，没有数字时返回-1
     */
    public static int getNumeric(String str) {
        // Scans from the left and stops at the first digit, so "abc12" returns 3 and "x9y8"
        // returns 1.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                return i;
            }
        }
        // Reached only when no character is a digit, which includes the empty string.
        return -1;
    }

    /**
     * 初始化IabHelper
     */
    private void initIabHelper() {
        // Shared setup for the purchase, re-delivery and reward flows; the flags set beforehand
        // decide which list queryProductInfo queries.
        GaeaLog.i(TAG, "Creating IAB helper.");
        // Without a key the helper cannot be built, so the flow fails with 4002 before any billing
        // call.
        if (null == GaeaConfig.google_play_key) {
            finish(4002, GOOGLE_KEY_NULL);
            return;
        }
        // Replaces any helper an earlier flow left behind; the old one is not disposed here.
        mHelper = new IabHelper(mActivity.get(), GaeaConfig.google_play_key);
        GaeaLog.i(TAG, "IabHelper init start :" + GaeaConfig.google_play_key);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(GaeaGame.isShowLog);

        // Start setup. This is asynchronous and the specified listener will be awakened upon completion.
        // It will also be called to notify that insufficient equipment problem (such as Google Play is not installed, lack of any version).
        // So the callback must check to see if Google Play is available and the appropriate error message to the user.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Runs asynchronously once setup ends; every failure path below calls finish, and
            // every success path ends in queryProductInfo.
            public void onIabSetupFinished(IabResult result) {
                GaeaLog.i(TAG, "IabSetup Finished.");
                // A failed setup ends the flow with 4002 and the helper's message, so no inventory
                // query is made.
                if (!result.isSuccess()) {
                    GaeaLog.e(TAG, "Google 支付初始化失败");
                    GaeaLog.e(TAG, "Problem setting up in-app billing:" + result);
                    finish(4002, result.getMessage());
                    return;
                }

                //初始化成功，需要补单
                if (isAdditionalOrder) {
                    // In re-delivery mode, the product ids to query come from the helper's item
                    // list rather than from the caller.
                    if (mHelper != null) {
                        // Whatever ids the helper holds are used as they are; a null list leaves
                        // mProductIdList unchanged.
                        List<String> list = mHelper.getItemsList();
                        if (list != null) {
                            // The helper's list is stored directly as mProductIdList, which
                            // queryProductInfo then loops over.
                            mProductIdList = (ArrayList<String>) list;
                        }
                    }
                    // With nothing to re-deliver the flow ends with 4002, so no inventory query is
                    // made.
                    if (null == mProductIdList || mProductIdList.size() <= 0) {
                        GaeaLog.e(TAG, "没有掉单的商品");
                        finish(4002, "product list is null");
                        return;
                    }
                } else if (isGoogleWelfare) {
                    // For the reward flow, only the configured pre-registration reward id is kept,
                    // and only if the helper's item list contains it.
                    if (mHelper != null) {
                        List<String> list = mHelper.getItemsList();
                        if (list != null) {
                            // Each match builds a new one-element list, so a duplicate entry still
                            // yields a single id.
                            for (String str : list)
                                if (str.equals(GaeaConfig.preRegistrationRewardsID)) {
                                    // A fresh list is created, so ids left from an earlier flow
                                    // are dropped once a match is found.
                                    mProductIdList = new ArrayList<>();
                                    mProductIdList.add(GaeaConfig.preRegistrationRewardsID);
                                }
                        }
                    }
                    // If the reward id was not found and no list was left from before, the reward
                    // flow ends with 4002.
                    if (null == mProductIdList || mProductIdList.size() <= 0) {
                        GaeaLog.e(TAG, "没有预约奖励");
                        finish(4002, "product list is null");
                        return;
                    }
                }
                // The normal purchase flow reaches this call directly, using the one-element list
                // that startPurCharse built.
                queryProductInfo();

            }
        });
    }

    /**
     * 创建gaea订单
     * @param gaeaPayInfo （copy by gaeaPayInfo）
     */
    final void createGaeaOrder(GaeaGamePayInfo gaeaPayInfo, final GaeaGameOrderInfo orderinfo) {
        // Asks the backend for an order number; only after that does the Google purchase start,
        // because the number travels as the purchase payload.
        GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
        // The listener runs asynchronously; exactly one of onSuccess or onFail is expected to move
        // the flow on.
        GaeaGamePayManager.gaeaCreateOrderRequest(mActivity.get(), gaeaPayInfo, new GaeaGamePayManager.GaeaCreateOrderListioner() {
            // gaeaOrderId is only received here; the code uses gaeaOrderNo.
            public void onSuccess(String gaeaOrderId, String gaeaOrderNo) {
                GaeaLog.e(TAG, "getProductId====>" + gaeaPayInfo.getProductId());
                GaeaLog.e(TAG, "gaeaOrderNo====>" + gaeaOrderNo);
                // In the channel the code marks as test SDK, no Google purchase is made; a
                // synthetic purchase goes straight to the backend check.
                if (GaeaConfig.pay_channel_id == 15) {// testSDK环境下调用
                    try {
                        // Built from empty values and then filled by the setters below, so the
                        // backend receives the fixed JSON assembled here.
                        Purchase purchase = new Purchase("", "{}", "");
                        // Carries the new order number as payload, matching what gaeaGooglePayment
                        // sends as orderNo.
                        purchase.setDeveloperPayload(gaeaOrderNo);
                        purchase.setOrderId("GPA.3391-4881-8201-59834");
                        // The JSON includes the app's package name, the configured product id and
                        // the new order number; the remaining fields are fixed literals.
                        String order = "{\"orderId\":\"GPA.3391-4881-8201-59834\",\"packageName\":\"" + mActivity.get().getPackageName() +
                                "\",\"productId\":\"" + GaeaConfig.developer_product_id + "\",\"purchaseTime\":1516347035562,\"purchaseState\":0,\"developerPayload\":\"" +
                                gaeaOrderNo + "\",\"purchaseToken\":\"" +
                                "cpbelbegmfioifankjooboeh.AO-J1OxqTLv4uk-vWIcIiE8OXwwtoRtXJwVsvWnvXxuNM8MtRTGYnw62TC08XLfaUfe6XJJ1SRdJXmzMN48Nz3L9VF8XXQ5QfTA0bL5bSBrJ2_VHjr0LDeKqWQBvc02sWUPNalDL0eAnJa_zZaQPMJ4rG8kqOY6sOw" + "\"}";
                        // This string becomes the responseData field sent to the backend.
                        purchase.setOriginalJson(order);
                        // A fresh order info is used because in this channel startPurCharse passes
                        // null for orderinfo; amount and currency are fixed here.
                        GaeaGameOrderInfo info = new GaeaGameOrderInfo();
                        info.setPay_amount("1.0");
                        info.setPay_currency("USD");
                        // On backend code 0 in this channel, gaeaGooglePayment finishes with 4001
                        // and skips consumption.
                        gaeaGooglePayment(purchase, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Stores the order number on the order info so that launchPurchaseFlow can pass it
                // as payload and check it later.
                orderinfo.setGaeaOrderNo(gaeaOrderNo);
                //拉起支付界面
                launchPurchaseFlow(orderinfo);
            }

            // Any failure to create the order ends the flow with 4002 and the backend's reason.
            public void onFail(String failReason) {
                GaeaLog.e(TAG, "createGaeaOrder " + failReason);
                finish(4002, failReason);
            }

        });
    }

    /**
     * 拉起支付界面
     * @param orderinfo 订单信息
     **/
    final void launchPurchaseFlow(final GaeaGameOrderInfo orderinfo) {
        // The product id and order number both come from the order info that queryProductInfo
        // filled and createGaeaOrder completed.
        String mProductID = orderinfo.getProductId();
        // Captured as final so the purchase listener can compare it with the payload Google
        // returns.
        final String gaeaOrderNo = orderinfo.getGaeaOrderNo();
        GaeaLog.i(TAG, "launchPurchaseFlow start : productId===>" + mProductID);
        //马上关闭，防止点击两次商品
        GaeaGameUtil.dismissProgressDialog();
        // If finish has already nulled the helper, nothing is launched and nothing more happens
        // here.
        if (mHelper != null) {
            // Called on the shared helper just before a new purchase is launched.
            mHelper.flagEndAsync();
            // Request code 1001 must match the value onActivityResult checks, and the order number
            // is passed as the developer payload.
            mHelper.launchPurchaseFlow(mActivity.get(), mProductID, 1001, new IabHelper.OnIabPurchaseFinishedListener() {
                // Called with the purchase outcome; a passing result hands the purchase to
                // gaeaGooglePayment, and any failure calls finish.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {//这里面说明 购买结束
                    GaeaLog.i(TAG, "launchPurchaseFlow Purchase finished: " + result + ", purchase: " + purchase);
                    // Failures are split into two cases: response -1005 maps to 4003, the same
                    // code onActivityResult uses for a cancel, and every other failure maps to
                    // 4002.
                    if (result.isFailure()) {
                        if (result.getResponse() == -1005)
                            finish(4003, result.getMessage());
                        else {
                            GaeaLog.i(TAG, "result.getMessage() " + result.getMessage());
                            GaeaLog.i(TAG, "result.getResponse() " + result.getResponse());
                            // The full result text, not only the message, is passed on for the
                            // general failure case.
                            finish(4002, result.toString());
                        }
                        return;
                    }
                    // A passing result with no purchase object still ends the flow as a failure.
                    if (purchase == null) {
                        finish(4002, "launchPurchaseFlow finish, purchase is null.");
                        return;
                    }
                    GaeaLog.i(TAG, " Purchase.itemType():" + purchase.getItemType());
                    GaeaLog.i(TAG, " Purchase.getOrderId():" + purchase.getOrderId());
                    GaeaLog.i(TAG, " Purchase.getOriginalJson():" + purchase.getOriginalJson());
                    GaeaLog.i(TAG, " Purchase.getPurchaseState():" + purchase.getPurchaseState());
                    GaeaLog.i(TAG, " Purchase.getPurchaseTime():" + purchase.getPurchaseTime());
                    GaeaLog.i(TAG, " Purchase.getSku():" + purchase.getSku());
                    GaeaLog.i(TAG, " Purchase.getToken():" + purchase.getToken());
                    GaeaLog.i(TAG, " Purchase.getSignature():" + purchase.getSignature());
                    GaeaLog.i(TAG, " Purchase.getPackageName():" + purchase.getPackageName());
                    GaeaLog.i(TAG, " Purchase.getDeveloperPayload():" + purchase.getDeveloperPayload());
                    //发起交易请求使用的Ext，不可随意更改。否则校验不通过
                    if (!purchase.getDeveloperPayload().equals(gaeaOrderNo)) {
                        // The payload must equal the order number created for this flow; a
                        // mismatch ends the flow with 4002, so the purchase is neither verified
                        // nor consumed.
                        GaeaLog.i(TAG, "额外参数pay_ext校验失败，疑似被刷单，请注意");
                        finish(4002, "pay_ext is not true.");
                        return;
                    }

                    GaeaLog.e(TAG, "Gaea的订单号gaeaOrderId ====》" + gaeaOrderNo);
                    //关闭命令界面
                    if (mActivity.get() != null && mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity"))
                        mActivity.get().finish();
                    // A progress dialog is shown while the backend verifies the purchase; the
                    // comparison above calls getDeveloperPayload().equals, so a null payload
                    // throws there.
                    GaeaGameUtil.showProgressDialog("");
                    gaeaGooglePayment(purchase, orderinfo);
                }
            }, gaeaOrderNo);
        }
    }

    /***
     * cp上传google 支付数据请求
     * @param purchase GoogleInAppPurchase返回的Data
     */
    final void gaeaGooglePayment(final Purchase purchase, final GaeaGameOrderInfo orderinfo) {
        // Sends the Google purchase to the backend, and only on code 0 moves on to consumption; it
        // is shared by normal purchases, re-delivery and the test channel.
        GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");
        // A TreeMap keeps the keys in sorted order, so the map passed to signParam is iterated
        // alphabetically.
        Map<String, String> params = new TreeMap<String, String>();
        GaeaLog.i(TAG, "googleOrderId " + purchase.getOrderId());
        GaeaLog.i(TAG, "googleOriginalJson " + purchase.getOriginalJson());
        GaeaLog.i(TAG, "orderNo " + purchase.getDeveloperPayload());
        GaeaLog.i(TAG, "amount " + orderinfo.getPay_amount());
        GaeaLog.i(TAG, "currency " + orderinfo.getPay_currency());
        // The payload sent as orderNo is the order number that launchPurchaseFlow set and checked.
        params.put("googleOrderId", purchase.getOrderId());
        params.put("orderNo", purchase.getDeveloperPayload());
        params.put("responseData", purchase.getOriginalJson());
        params.put("amount", orderinfo.getPay_amount());
        params.put("currency", orderinfo.getPay_currency());

        // Async POST; one of the two listener methods runs, and each path ends in either
        // consumeProduct or finish.
        GaeaGameNetUtils.asyncRequest(GameURL.getGooglePaymentURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "gaeaGooglePayment " + response.getResponseString());
                String msg = "";
                // Code 0 means the backend accepted the purchase; any other code ends the flow
                // with 4002 and the backend's message.
                int code = response.getCode();
                try {
                    if (code == 0) {
                        // The test channel has no real Google purchase to consume, so success is
                        // reported at once with 4001.
                        if (GaeaConfig.pay_channel_id == 15) {
                            finish(4001, "支付成功");
                            return;
                        }
                        // The purchase is consumed only after the backend accepts it, so a
                        // purchase that fails the check stays owned for later re-delivery.
                        consumeProduct(purchase, orderinfo);
                        return;
                    }
                    // For example, code 3 gives the message "code:3,msg:" followed by the
                    // backend's Chinese message.
                    msg = "code:" + code + ",msg:" + response.getMessageCN();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "";
                }
                // Reached for a non-zero code, or with an empty message if building the message
                // threw.
                finish(4002, msg);
            }

            @Override
            public void onException(Exception e) {
                // A network or parsing failure also ends the flow with 4002, using the exception's
                // message.
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(4002, e.getMessage());
            }
        });
    }

    /***
     * 上传google预约奖励数据请求
     * @param purchase GoogleInAppPurchase返回的Data
     */
    final void googleWelfarePayment(final Purchase purchase, final GaeaGameOrderInfo orderinfo) {
        // Reports the pre-registration reward purchase to the reward endpoint; on code 0 the item
        // is consumed the same way as a paid purchase.
        GaeaLog.i(TAG, "googleWelfarePayment 校验商品信息");
        // Sorted keys, as in gaeaGooglePayment, before the map is signed.
        Map<String, String> params = new TreeMap<String, String>();
        // The request carries the login token, the server and role ids and the game id together
        // with Google's purchase JSON.
        params.put("loginToken", GaeaGame.LOGIN_AUTH_TOKEN);
        params.put("responseData", purchase.getOriginalJson());
        // mGaeaPayInfo must be set beforehand; startGoogleWelfare does this before initIabHelper.
        params.put("serverId", mGaeaPayInfo.getServerId());
        params.put("roleId", mGaeaPayInfo.getRoleId());
        params.put("gameId", GaeaConfig.getGameID());
        GaeaGameNetUtils.asyncRequest(GameURL.getGoogleWelfareURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "googleWelfarePayment " + response.getResponseString());
                String msg = "";
                int code = response.getCode();
                try {
                    // Only code 0 leads to consumption; every other outcome calls finish with
                    // 4002.
                    if (code == 0) {
                        // orderinfo here was built by queryProductInfo from the reward product's
                        // SKU details.
                        consumeProduct(purchase, orderinfo);
                        return;
                    }
                    msg = "code:" + code + ",msg:" + response.getMessageCN();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "";
                }
                finish(4002, msg);
            }

            @Override
            public void onException(Exception e) {
                GaeaLog.i(TAG, "发生未知错误 : " + e.getMessage());
                finish(4002, e.getMessage());
            }
        });
    }


    /**
     * 消耗商品并完成支付
     */
    final void consumeProduct(final Purchase finalPurchase, final GaeaGameOrderInfo orderinfo) {
        // Consumes a purchase the backend has accepted, so it can be bought again, then records it
        // and ends the flow.
        GaeaLog.i(TAG, "consumeProduct 获取商品的详细信息并消耗掉");
        GaeaLog.i(TAG, " 后台商品信息校验成功=====");
        GaeaLog.i(TAG, "Purchase successful finish.");
        // Consume asynchronously, the result arrives in the callback
        if (mHelper != null) {
            // Consumption is asynchronous; finish is called only in the callback below, with 4001
            // on success and 4002 on failure.
            mHelper.consumeAsync(finalPurchase,
                    new IabHelper.OnConsumeFinishedListener() {
                        public void onConsumeFinished(Purchase purchase,
                                                      IabResult result) {
                            String message = "";
                            int code = 0;
                            // On success, the order info is filled from the consumed purchase
                            // before it is reported.
                            if (result.isSuccess()) {
                                GaeaLog.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                GaeaLog.i(TAG, "originalJson:" + purchase.getOriginalJson());
                                GaeaLog.i(TAG, "sku:" + purchase.getSku());
                                GaeaLog.i(TAG, "itemType:" + purchase.getItemType());
                                GaeaLog.i(TAG, "token:" + purchase.getToken());
                                GaeaLog.i(TAG, "orderId:" + purchase.getOrderId());
                                GaeaLog.i(TAG, "developerPayload:" + purchase.getDeveloperPayload());
                                GaeaLog.i(TAG, "purchaseState:" + purchase.getPurchaseState());
                                GaeaLog.i(TAG, "purchaseTime:" + purchase.getPurchaseTime());
                                GaeaLog.i(TAG, "signature:" + purchase.getSignature());
                                GaeaLog.i(TAG, "packageName:" + purchase.getPackageName());
                                // The payload is the order number set when the purchase was
                                // launched, so it is copied back as the order number and as
                                // payExt.
                                String orderNoOfCP = purchase.getDeveloperPayload();
                                GaeaLog.i(TAG, "gaeaOrderNo:" + orderNoOfCP);
                                // Overwrites the order number using the purchase, which also fills
                                // it in for re-delivered purchases whose order info was built
                                // without one.
                                orderinfo.setGaeaOrderNo(orderNoOfCP);
                                orderinfo.setProductId(purchase.getSku());
                                orderinfo.setPayExt(purchase.getDeveloperPayload());
                                // Google's order id is kept as the channel transaction number, and
                                // the original JSON as the signed data.
                                orderinfo.setTransNo(purchase.getOrderId());//渠道订单号
                                orderinfo.setPaySignData(purchase.getOriginalJson());//渠道返回签名数据
                                
                               // Reporting to AppsFlyer catches its own exceptions, so a reporting
                               // failure cannot stop the success finish below.
                               appsFlyerPay(orderinfo,purchase);

                                // The ad event uses the product id and order number just copied
                                // from the purchase, with the amount and currency from the SKU
                                // details.
                                GaeaGameADUtil.setPurcharseEvent(mActivity.get(), "google", orderinfo.getProductId(), orderinfo.getGaeaOrderNo(), orderinfo.getPay_amount(), orderinfo.getPay_currency());
                                // 4001 is the success code, the same one the test channel uses
                                // after backend approval.
                                code = 4001;
                                message = result.getMessage();
                                GaeaLog.i(TAG, "Consumption finished And result is Success. Purchase: " + purchase + ", result: " + result);
                            } else {
                                GaeaLog.e(TAG, "Consumption error.");
                                // A failed consumption still ends the flow, with 4002 and the
                                // helper's message.
                                code = 4002;
                                message = "GooglePay Consumption error." + result.getMessage();
                            }
                            // Called once with whichever code and message the branch set.
                            finish(code, message);
                        }
                    });
        }
    }

    /**
     * appflyer google 内购数据校验
     * @param orderinfo
     * @param finalPurchase
     */
    public void appsFlyerPay(final GaeaGameOrderInfo orderinfo,final Purchase finalPurchase){
        // Every step is inside the try, so an exception from AppsFlyer or from a null order field
        // is only logged.
        try {
            // Registers a listener that only logs the validation result; it does not change the
            // payment outcome.
            AppsFlyerLib.getInstance().registerValidatorListener(mActivity.get(), new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    GaeaLog.i(TAG, "Purchase validated successfully");
                }

                @Override
                public void onValidateInAppFailure(String error) {
                    GaeaLog.i(TAG, "onValidateInAppFailure called: " + error);
                }
            });
            GaeaLog.i(TAG,"GaeaAdPurcharse google_play_key====" + GaeaConfig.google_play_key);
            GaeaLog.i(TAG,"GaeaAdPurcharse signature====" + finalPurchase.getSignature());
            GaeaLog.i(TAG,"GaeaAdPurcharse purchaseData====" + finalPurchase.getOriginalJson());
            GaeaLog.i(TAG,"GaeaAdPurcharse pay_amount====" + orderinfo.getPay_amount());
            GaeaLog.i(TAG,"GaeaAdPurcharse pay_currency====" + orderinfo.getPay_currency());
            // Passes the Play key, the purchase signature and JSON, and the amount and currency;
            // the final argument is null.
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity.get(),
                    GaeaConfig.google_play_key, finalPurchase.getSignature(),
                    finalPurchase.getOriginalJson(), orderinfo.getPay_amount(),
                    orderinfo.getPay_currency(), null);
        } catch (Exception e) {
            // Failure is only logged; consumeProduct continues on to finish with success.
            GaeaLog.i(TAG,"appflyer submit purcharse error");
            e.printStackTrace();
        }
    }

    /**
     * 查询商品详细信息
     */
    final void queryProductInfo() {
        // Queries the inventory for mProductIdList with details, then picks the branch from
        // isAdditionalOrder and isGoogleWelfare.
        GaeaLog.i(TAG, "Setup successful. Querying inventory.");
        if (mProductIdList != null) {
            GaeaLog.e(TAG, "queryProductInfo mProductIdList.size():" + mProductIdList.size());
        }
        // Does nothing if the helper has already been disposed.
        if (mHelper != null) {
            //调用查询方法
            mHelper.queryInventoryAsync(true, mProductIdList, new IabHelper.QueryInventoryFinishedListener() {
                // Checks whether mHelper is null first, so a result that arrives after finish has
                // disposed the helper is ignored.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        // A failed query ends the flow with 4002 and the helper's message.
                        GaeaLog.e(TAG, "Query inventory failure.data：" + result);
                        finish(4002, result.getMessage());
                        return;
                    }
                    // A successful result with no inventory is also treated as a failure.
                    if (inventory == null) {
                        finish(4002, "Inventory is null");
                        return;
                    }
                    // Ids are checked in list order, and the first id that leads to an action
                    // returns, so at most one product is handled per call.
                    for (String p : mProductIdList) {
                        GaeaLog.i(TAG, "Query inventory finish, productId：" + p);
                        // Ids with no SKU details are skipped; if every id is skipped, the loop
                        // ends at the "no purchase" finish.
                        SkuDetails skuDetails = inventory.getSkuDetails(p);
                        // Skipped ids are only logged and do not fail the flow.
                        if (skuDetails == null) {
                            GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
                            continue;
                        }
                        // Amount and currency come from Google's SKU details, not from the
                        // caller's pay info.
                        GaeaGameOrderInfo orderinfo = new GaeaGameOrderInfo();
                        orderinfo.setProductId(p);
                        // The price amount is stored as text through String.valueOf and is later
                        // sent to the backend and to AppsFlyer as it is.
                        orderinfo.setPay_amount(String.valueOf(skuDetails.getPriceAmount()));
                        orderinfo.setPay_currency(skuDetails.getCurrency());
                        // 正常支付流程：创建gaea订单后拉起支付
                        if (!isAdditionalOrder && !isGoogleWelfare) {
                            // Normal flow: the first id with details starts order creation, and
                            // the loop stops.
                            createGaeaOrder(mGaeaPayInfo, orderinfo);
                            return;
                        }
                        // 补单或预约奖励：校验已拥有但未消耗的商品
                        Purchase purchase = inventory.getPurchase(p);
                        // In re-delivery and reward mode, only ids that are owned in the inventory
                        // are acted on.
                        if (purchase != null) {
                            // A reward purchase goes to the reward endpoint, with no payload
                            // check.
                            if (isGoogleWelfare) {
                                googleWelfarePayment(purchase, orderinfo);
                                return;
                            }
                            // A re-delivered purchase must carry the order number as payload,
                            // because gaeaGooglePayment sends it as orderNo.
                            String purchaseExt = purchase.getDeveloperPayload();
                            if (purchaseExt == null || purchaseExt.isEmpty()) {
                                // missing the Ext order information, there may be a problem flash order, please note
                                String message = "Missing the Ext order information , Please contact customer service.";
                                // Both a null and an empty payload stop the flow here, so the
                                // purchase stays unconsumed.
                                GaeaLog.e(TAG, "消耗成功失败" + message);
                                finish(4002, message);
                                return;
                            }
                            // Same backend check as a fresh purchase; on code 0 it is consumed.
                            gaeaGooglePayment(purchase, orderinfo);
                            return;
                        }
                    }
                    // Reached when no id had both details and, where needed, an owned purchase; in
                    // the normal flow this means no id had details.
                    finish(4002, "There is no purchase commodity");
                }
            });

        }
    }

    /**
     * 预约奖励 查询
     * @param mGaeaPayInfo
     */
    public void startGoogleWelfare(GaeaGamePayInfo mGaeaPayInfo){
        // Entry point for the pre-registration reward; it sets the pay info, product id and flag
        // before setup, because the shared callbacks read them.
        GaeaLog.i(TAG, "开始调用google预约发放奖励的方法");
        // Keeps the caller's object itself, so setProductId below changes the caller's pay info
        // too.
        this.mGaeaPayInfo = mGaeaPayInfo;
        // Sets the product on the pay info to the configured reward id.
        this.mGaeaPayInfo.setProductId(GaeaConfig.preRegistrationRewardsID);
        // isAdditionalOrder is not reset here, and the setup callback checks it before this flag.
        this.isGoogleWelfare=true;
        // The product list is chosen later in the setup callback, from the helper's item list.
        initIabHelper();
    }


    /**
     * Entry point for a normal purchase of the single product named in the pay info.
     */
    @Override
    public void startPurCharse(GaeaGamePayInfo gaeaPayInfo) {
        // The base class receives the pay info first; its effect is not shown here.
        super.startPurCharse(gaeaPayInfo);
        GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mActivity.get(), "loading"));
        GaeaLog.i(TAG, ">>>>>>>>>>>>>>>, ProductId: " + gaeaPayInfo.getProductId());
        GaeaLog.i(TAG, "开始调用googleInAppPurchasev3() 正常支付流程方法");
        // The product id has already been read and logged above, so this check only guards the
        // branch below.
        if (null != gaeaPayInfo) {
            // Clears a re-delivery flag left by an earlier call, so the shared callbacks take the
            // normal branch.
            this.isAdditionalOrder = false;//关掉补单
            this.mGaeaPayInfo = gaeaPayInfo;
            // A one-element list with the requested product; queryProductInfo loops over it.
            mProductIdList = new ArrayList<>();
            mProductIdList.add(gaeaPayInfo.getProductId());
            // The test channel skips helper setup and inventory entirely.
            if (GaeaConfig.pay_channel_id == 15) {//测试环境直接跳过商品校验
                // Null order info is passed; createGaeaOrder's test branch builds its own and
                // never reads it.
                createGaeaOrder(gaeaPayInfo, null);
            } else {
                // Setup, then inventory query, then order creation, then the Google purchase
                // screen.
                initIabHelper();
            }
        } else finish(4002, "gaeaPayInfo is bull.");
    }

    /**
     * 补单
     */
    @Override
    public void startReplacementOrders() {
        // Entry point for re-delivering purchases that are owned but not consumed.
        super.startReplacementOrders();
        GaeaLog.i(TAG, ">>>>>>>>>>>>>>>");
        GaeaLog.i(TAG, "开始调用google补单的方法");
        //测试环境不进行补单操作
        if (GaeaConfig.pay_channel_id == 15) return;
        // Set before setup so the setup callback reads the item list from the helper instead of a
        // caller list.
        isAdditionalOrder = true;
        // In the test channel this point is never reached; that case returns earlier without
        // calling finish.
        initIabHelper();
    }

    /**
     * 批量查询商品信息
     */
    public void queryProductInfo(final ArrayList<String> mProductIdList) {
        // The batch query reports through the global product callback rather than only through
        // finish; a null key reports 5002 and stops before any helper is created.
        if (null == GaeaConfig.google_play_key) {
            if (GaeaGamePay.gaeaProductCallbackListener != null)
                GaeaGamePay.gaeaProductCallbackListener.onError(5002, GOOGLE_KEY_NULL);
            return;
        }

        //获取商品列表
        this.queryProductList = mProductIdList;

        // A fresh result list for this query; queryProductInfos appends the JSON of each product
        // it finds.
        queryProductInfo = new ArrayList<>();
        // 计算商品列表 长度
        if (null != queryProductList) {
            // Batching state: the number of ids not yet scheduled, and the index where the next
            // batch starts.
            queryProductNum = queryProductList.size();
            queryProductIdx = 0;
        }

        /** 初始化google play 相关 */
        mHelper = new IabHelper(mActivity.get(), GaeaConfig.google_play_key);
        // A new shared helper is built for the batch query, replacing any earlier one.
        GaeaLog.i(TAG, "IabHelper init start :" + GaeaConfig.google_play_key);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(GaeaGame.isShowLog);

        // Start setup. This is asynchronous and the specified listener will be awakened upon completion.
        // It will also be called to notify that insufficient equipment problem (such as Google Play is not installed, lack of any version).
        // So the callback must check to see if Google Play is available and the appropriate error message to the user.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Setup outcome: a failure reports 5002 through the callback and through finish; a
            // success schedules the first batch.
            public void onIabSetupFinished(IabResult result) {
                GaeaLog.i(TAG, "IabSetup Finished.");
                // The callback gets Google's message, while finish gets a fixed Chinese text.
                if (!result.isSuccess()) {
                    GaeaLog.e(TAG, "Google 查询初始化失败");
                    GaeaLog.e(TAG, "Problem setting up in-app billing:" + result);
                    if (GaeaGamePay.gaeaProductCallbackListener != null)
                        GaeaGamePay.gaeaProductCallbackListener.onError(5002, result.getMessage());
                    finish(5002, "Google 查询初始化失败");
                } else {
                    // A null list is reported as an error, since there is nothing to query.
                    if (null != queryProductList) {
                        List<String> productIdList;
                        // Queries at most 10 ids per call; for 23 ids the first batch is indexes 0
                        // to 9, leaving num=13 and idx=10.
                        if (queryProductNum > 10) {
                            // subList gives a view of the caller's list, so that list must not
                            // change in structure while batches are still pending.
                            productIdList = queryProductList.subList(queryProductIdx, queryProductIdx + 10);
                            queryProductNum = queryProductNum - 10;
                            queryProductIdx = queryProductIdx + 10;
                        } else {
                            // With 10 or fewer ids, the whole list is queried in one batch and
                            // none are left.
                            queryProductNum = 0;
                            // The parameter is the same list stored in queryProductList, so this
                            // is the whole caller list.
                            productIdList = mProductIdList;
                        }

                        // Later batches and the final report are driven from inside
                        // queryProductInfos' callback.
                        queryProductInfos(productIdList);
                    } else {
                        if (GaeaGamePay.gaeaProductCallbackListener != null)
                            GaeaGamePay.gaeaProductCallbackListener.onError(5002, "Product list is null");
                        finish(5002, "Product list is null");
                    }
                }
            }
        });
    }

    /**
     * 批量查询商品
     * @param products
     */
    final void queryProductInfos(final List<String> products) {

        // Queries one batch and, from its callback, either starts the next batch or reports
        // everything collected.
        if (mHelper != null) {
            //调用查询方法
            mHelper.queryInventoryAsync(true, products, new IabHelper.QueryInventoryFinishedListener() {
                // Each call's listener handles one batch; the shared fields carry progress across
                // the async calls.
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    // Is it a failure?
                    if (result.isFailure()) {
                        // A failed batch stops the whole query with 5002, and ids already
                        // collected are not reported.
                        GaeaLog.e(TAG, "Query inventory failure.data：" + result);
                        if (GaeaGamePay.gaeaProductCallbackListener != null)
                            GaeaGamePay.gaeaProductCallbackListener.onError(5002, result.getMessage());
                        finish(5002, "Google Play商品查询失败");
                    } else if (inventory != null) {
                        // Ids without details are skipped, so the final array can be shorter than
                        // the list requested.
                        for (String p : products) {
                            GaeaLog.i(TAG, "Query inventory finish, productId：" + p);
                            // The first check skips missing details; the hasDetails branch then
                            // collects the JSON of each remaining id.
                            if (inventory.getSkuDetails(p) == null) {
                                GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
                                continue;
                            }

                            // Each id with details ends its turn with continue, so the log line
                            // after this block runs only when hasDetails is false.
                            if (inventory.hasDetails(p)) {
                                try {
                                    GaeaLog.i(TAG, "Query inventory was successful--. SkuDetails：" + inventory.getSkuDetails(p));
                                    SkuDetails skuDetails = inventory.getSkuDetails(p);
                                    GaeaLog.i(TAG, "skuDetails my:" + skuDetails);
                                    if (skuDetails != null) {
                                        GaeaLog.i(TAG, "Query inventory was successful skuDetails=====");
                                        GaeaLog.i(TAG, "skuDetails.getJson():" + skuDetails.getJson());
                                        GaeaLog.i(TAG, "skuDetails.getDescription():" + skuDetails.getDescription());
                                        GaeaLog.i(TAG, "skuDetails.getPrice():" + skuDetails.getPrice());
                                        GaeaLog.i(TAG, "skuDetails.getSku():" + skuDetails.getSku());
                                        GaeaLog.i(TAG, "skuDetails.getTitle():" + skuDetails.getTitle());
                                        GaeaLog.i(TAG, "skuDetails.getType():" + skuDetails.getType());
                                        GaeaLog.i(TAG, "skuDetails.getPriceAmount():" + skuDetails.getPriceAmount());
                                        GaeaLog.i(TAG, "skuDetails.getCurrency():" + skuDetails.getCurrency());
                                        // Raw SKU JSON strings are stored and parsed into objects
                                        // only at the end.
                                        queryProductInfo.add(skuDetails.getJson());
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                                continue;
                            }
                            GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
                        }
                        // Continuing the 23-id example: num=13 gives batch 10 to 19 with num=3 and
                        // idx=20; the next callback queries 20 to 22 and sets num to 0.
                        List<String> productIdList;
                        // More than one full batch is left, so a full batch of 10 is queried next.
                        if (queryProductNum > 10) {
                            productIdList = queryProductList.subList(queryProductIdx, queryProductIdx + 10);
                            queryProductNum = queryProductNum - 10;
                            queryProductIdx = queryProductIdx + 10;
                            // Recursion happens through the async callback, so each batch starts
                            // only after the one before it has finished.
                            queryProductInfos(productIdList);
                        } else if (queryProductNum > 0) {
                            // The final partial batch runs from the current index to the end of
                            // the list.
                            productIdList = queryProductList.subList(queryProductIdx, queryProductList.size());
                            queryProductNum = 0;
                            queryProductInfos(productIdList);
                        } else {
                            try {
                                // Reached when no ids are left; each collected JSON string is
                                // parsed and added to one array for the callback.
                                JSONArray array = new JSONArray();
                                for (String info : queryProductInfo) {
                                    JSONObject jsonObject = new JSONObject(info);
                                    array.put(jsonObject);
                                }
                                if (GaeaGamePay.gaeaProductCallbackListener != null)
                                    GaeaGamePay.gaeaProductCallbackListener.onSuccess(array.toString());
                                // 5001 is the success code for a product query; finish is called
                                // after the callback has received the array.
                                finish(5001, "Google Play商品查询成功");
                            } catch (Exception e) {
                                // A parse error in any collected JSON fails the whole report with
                                // 5002.
                                if (GaeaGamePay.gaeaProductCallbackListener != null)
                                    GaeaGamePay.gaeaProductCallbackListener.onError(5002, e.getMessage());
                                finish(5002, "Google Play商品查询失败");
                            }
                        }
                    } else {
                        // A successful result with no inventory is reported as an error.
                        if (GaeaGamePay.gaeaProductCallbackListener != null)
                            GaeaGamePay.gaeaProductCallbackListener.onError(5002, "inventory is null");
                        finish(5002, "Google Play商品查询失败");
                    }
                }
            });
        }
    }

    /**
     * Every flow ends here; the base class handles the result, then the shared helper is released.
     */
    @Override
    public void finish(int code, String msg) {
        // The base finish runs before the helper is disposed.
        super.finish(code, msg);
        // Release the helper object
        if (mHelper != null) {
            // Disposing and nulling the static helper makes pending callbacks that check mHelper
            // stop, and makes later calls rebuild it.
            mHelper.dispose();
            // Setting the field to null is what the mHelper null checks elsewhere rely on.
            mHelper = null;
        }
    }

    /**
     * Passes the result of the purchase screen back to the helper; only request code 1001, the
     * code used by launchPurchaseFlow, is handled.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The base class sees every activity result, including those for other request codes.
        super.onActivityResult(context, requestCode, resultCode, data);
        /** 回调google返回结果 */
        if (requestCode == 1001) {
            // From here on, every path either returns early or calls finish exactly once.
            GaeaLog.e(TAG, "执行googlepay onActivityResult方法");
            GaeaLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
            String msg = "";
            try {
                // -1 is Activity.RESULT_OK; any other result code is treated as a user cancel.
                if (resultCode == -1) {
                    // With no helper, the result cannot be processed and the flow ends with 4002.
                    if (mHelper == null) {
                        msg = GOOGLE_IabHelper_NULL;
                    } else if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        // When the helper accepts the result, this method returns without calling
                        // finish.
                        GaeaLog.e(TAG, "onActivityResult handleActivityResult true ");
                        String originalJson = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        // The purchase data and signature read from the intent above are not used
                        // after this return.
                        return;
                    } else {
                        // A result the helper does not accept ends the flow with 4002.
                        GaeaLog.e(TAG, "onActivityResult handleActivityResult false ");
                        msg = "onActivityResult handleActivityResult false ";
                    }
                } else {
                    /** onActivityResult user cancelled. */
                    GaeaLog.e(TAG, "onActivityResult user cancelled");
                    // A cancel ends the flow with 4003 and the localized pay_cancel text, and
                    // skips the 4002 finish below.
                    finish(4003, GaeaGameStringUtil.resIdtoString("pay_cancel"));
                    return;
                }
            } catch (Exception e) {
                // Any exception, such as one from handling the intent, is turned into a 4002
                // failure with its message.
                GaeaLog.e(TAG, "googlepay onActivityResult" + e.getStackTrace());
                msg = e.getMessage();
            }
            // Shared failure finish for a missing helper, a rejected result or an exception.
            finish(4002, msg);
        }
    }
}
