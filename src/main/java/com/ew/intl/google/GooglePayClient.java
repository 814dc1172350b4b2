package com.ew.intl.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ew.intl.api.ErrorMessages;
import com.ew.intl.bean.ApiRequest;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.bean.ValidateResult;
import com.ew.intl.config.AppConfig;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.manager.PayManager;
import com.ew.intl.open.Callback;
import com.ew.intl.open.EwSkuDetails;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.PayResult;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.ui.activity.BaseActivity;
import com.ew.intl.ui.view.DialogButtons;
import com.ew.intl.ui.view.SDKDialog;
import com.ew.intl.util.CollectionUtils;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.MathUtils;
import com.ew.intl.util.ResourceUtils;
import com.ew.intl.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Google 支付.
 */
public class GooglePayClient implements BillingClientStateListener, PurchasesUpdatedListener {

    private static final String TAG = LogUtil.makeLogTag("GooglePayClient");

    /**
     * Activity the client is built with; it is also passed to launchBillingFlow and used as the
     * context for error texts.
     */
    private final BaseActivity activity;
    /**
     * One billing client per instance, with this object as its purchases listener, so purchase
     * results arrive at onPurchasesUpdated. callbackSuccess and callbackError end its connection.
     */
    private final BillingClient billingClient;
    /**
     * Set by onBillingServiceDisconnected and not cleared anywhere in this class, so once true
     * every later onBillingSetupFinished returns early.
     */
    private boolean disconnected;
    /**
     * Config of the purchase in progress, set by pay. queryCurrentProduct, onPurchasesUpdated and
     * buildPayResult read it, so they rely on pay having run first.
     */
    private PayConfig payConfig;
    /**
     * Receiver of flow events; it may be null, and each notify and callback method checks it
     * before use.
     */
    private PayListener listener;

    /**
     * Building the client does not connect; the connection starts only in pay. Pending purchases
     * are enabled on the builder.
     */
    public GooglePayClient(BaseActivity activity) {
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Starts one purchase. Nothing else happens until onBillingSetupFinished, which drives the
     * rest of the chain. A second call overwrites the stored config and listener, which any flow
     * still running then reads.
     */
    public void pay(PayConfig config, PayListener listener) {
        LogUtil.d(TAG, "pay: config: " + config + ", GooglePayListener: " + listener);

        this.payConfig = config;
        this.listener = listener;

        // This object is the state listener, so the setup result lands in onBillingSetupFinished
        // and a dropped connection in onBillingServiceDisconnected.
        billingClient.startConnection(this);
        return;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Returning here means the listener receives no callback for this setup result.
        if (disconnected) {
            LogUtil.w(TAG, "断开连接后重连, 不处理");
            return;
        }

        // 初始化失败
        if (!isSuccess(billingResult)) {
            LogUtil.w(TAG, "onBillingSetupFinished: 初始化失败: "
                    + "response=%d, msg=", billingResult.getResponseCode(), billingResult.getDebugMessage());
            // -3002 carries the Play response text; callbackError also ends the connection.
            callbackError(new ExError(-3002, getErrorMessage(activity, billingResult.getResponseCode())));
            return;
        }

        // 1. 检查旧版本SDK未消耗商品
        checkOldRecords(activity);

        // 2. 检查新版本SDK未消耗商品
        queryUnconsumedPurchases();
        return;
    }

    /**
     * 旧版本SDK没消耗的商品.
     */
    private static void checkOldRecords(BaseActivity activity) {
        // Records found are handed to validateGooglePay in one call with a null callback, so their
        // outcome does not feed the purchase flow.
        List<PurchaseRecord> records = GooglePayRecordValidate.getRecordsFromFiles();
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        LogUtil.d(TAG, "checkOldVersionRecords found records: " + records);
        GooglePayRecordValidate.validateGooglePay(activity, records, true, null);
    }

    /**
     * 新版本SDK没消耗的商品.
     */
    private void queryUnconsumedPurchases() {
        LogUtil.d(TAG, "checkUnConsumeProducts");

        // A failed query and an empty list both go straight on to queryCurrentProduct, so a failed
        // lookup does not stop the new purchase. Only a non-empty list is worked through first.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (!isSuccess(billingResult)) {
                    LogUtil.w(TAG, "onQueryInventoryFinished: 查询失败: response=%d, msg=%s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    queryCurrentProduct();
                    return;
                }

                // 没有未消耗纪录
                if (CollectionUtils.isEmpty(list)) {
                    queryCurrentProduct();
                    return;
                }

                // 消耗所有未消耗的商品
                consumeRecords(list);
                return;
            }
        });
        return;
    }

    /**
     * Works through the list one item at a time by recursion through async callbacks. Each call
     * removes the head, and the next call starts from that item's success or error, so a failed
     * item does not stop the rest. Example: three purchases, the second from another user, give
     * validate-and-consume on the first, a skip of the second and validate-and-consume on the
     * third, then the product query. The list must be mutable because items are removed.
     */
    private void consumeRecords(final List<Purchase> list) {
        LogUtil.d(TAG, "consumeRecords: list: " + list);

        // list全部消耗了，重新查询当前挑选的商品
        if (CollectionUtils.isEmpty(list)) {
            queryCurrentProduct();
            return;
        }

        // 消耗一条
        final Purchase purchase = list.remove(0);

        // 过滤其它用户的商品
        if (!isCurrentUser(purchase)) {
            LogUtil.d(TAG, "not current user, skip : " + purchase);
            // Skipped purchases are left unconsumed here.
            consumeRecords(list);
            return;
        }

        LogUtil.w(TAG, "found unconsumed record: " + purchase);
        // sdkOrder is null, so buildOrderBean takes the order from the purchase's profile id or
        // developer payload.
        validateAndConsume(billingClient, purchase, null, new Callback<GooglePurchaseInfo>() {
            @Override
            public void onSuccess(GooglePurchaseInfo result) {
                LogUtil.d(TAG, "validateSinglePurchaseAndConsume success: " + result);
                consumeRecords(list);
            }

            @Override
            public void onError(ExError error) {
                LogUtil.w(TAG, "validateSinglePurchaseAndConsume error: " + error);
                consumeRecords(list);
            }
        });
        return;
    }

    /**
     * 是否预注册的商品.
     */
    public static boolean isPreRegistration(Purchase purchase) {
        // Only the first SKU is checked. A purchase with no SKUs yields the "" default from
        // CollectionUtils.get and so is not counted as pre-registration.
        if (purchase == null) {
            return false;
        }
        return CollectionUtils.get(purchase.getSkus(), 0, "").endsWith(".prereg");
    }

    private static boolean isCurrentUser(Purchase purchase) {
        if (purchase.getAccountIdentifiers() == null
                || !StringUtils.isNotEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
            return true;
        }

        return TextUtils.equals(purchase.getAccountIdentifiers().getObfuscatedAccountId(), getUserIdString());
    }

    /**
     * Validates a purchase through GooglePayRecordValidate, then consumes it. A validation result
     * that is not successful still leads to consumption, with that outcome passed on.
     * Pre-registration items are the exception: they are left unconsumed and reported through
     * onSuccess with false for both booleans. Only a validation error (onError) skips consumption
     * and goes straight to the callback. A non-empty sdkOrder overrides the order read from the
     * purchase.
     */
    private static void validateAndConsume(final BillingClient billingClient,
                                           final Purchase purchase,
                                           String sdkOrder,
                                           final Callback<GooglePurchaseInfo> callback) {
        LogUtil.d(TAG, "validateSinglePurchaseAndConsume: purchase: " + purchase);

        PurchaseRecord record = buildOrderBean(purchase, sdkOrder);
        GooglePayRecordValidate.validatePurchase(record, new Callback<ValidateResult>() {
            @Override
            public void onSuccess(ValidateResult result) {
                // 预注册商品验证失败时不消耗
                if (isPreRegistration(purchase) && !result.isSuccess()) {
                    LogUtil.w(TAG, "validateSinglePurchaseAndConsume skip un-handle pre-registration product: " + purchase);
                    if (callback != null) {
                        callback.onSuccess(new GooglePurchaseInfo(purchase, false, false));
                    }
                    return;
                }

                // Non-pre-registration purchases are consumed whatever validation said; callers
                // read the validation outcome from the returned info.
                consumePurchase(billingClient, purchase, result.isSuccess(), callback);
                return;
            }

            @Override
            public void onError(ExError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                return;
            }
        });
        return;
    }

    /**
     * Consumes by purchase token. On success the callback gets an info whose last argument is
     * true. On failure it gets -3005 with the response text, taking its context from
     * ActivityHelper because this static method has no activity.
     */
    private static void consumePurchase(final BillingClient billingClient,
                                        final Purchase purchase,
                                        final boolean validateSuccess,
                                        final Callback<GooglePurchaseInfo> callback) {
        LogUtil.d(TAG, "consumePurchase: purchase: " + purchase
                + ", validateSuccess: " + validateSuccess);

        final ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());

        // Consumption starts only after validation has answered, so a purchase is not consumed
        // before its record was sent for validation.
        billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (isSuccess(billingResult)) {
                    LogUtil.d(TAG, "consumePurchase: success: " + purchase);

                    if (callback != null) {
                        callback.onSuccess(new GooglePurchaseInfo(purchase, validateSuccess, true));
                    }

                } else {
                    LogUtil.w(TAG, "consumePurchase: fail: code: " + billingResult.getResponseCode()
                            + ", msg: " + billingResult.getDebugMessage()
                            + ", purchase: " + purchase);

                    if (callback != null) {
                        callback.onError(new ExError(-3005, getErrorMessage(ActivityHelper.getContext(), billingResult.getResponseCode())));
                    }
                }
            }
        });
        return;
    }

    /**
     * Asks Play for the details of the single configured product ID. Failure gives -3004, an empty
     * list gives -200001 with the product ID, and a list without that exact ID gives -3004 again.
     * Only a match goes on to generateSdkOrder.
     */
    private void queryCurrentProduct() {
        LogUtil.d(TAG, "queryCurrentProduct: " + payConfig.getProductId());

        List<String> skuList = new ArrayList<>();
        skuList.add(payConfig.getProductId());

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // 1. 查询失败
                if (!isSuccess(billingResult)) {
                    LogUtil.w(TAG, "queryCurrentProduct: 查询失败: "
                            + "product=%s, response=%d, msg=%s", payConfig.getProductId(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    callbackError(new ExError(-3004, getErrorMessage(activity, billingResult.getResponseCode())));
                    return;
                }

                // 2. 没有商品
                if (CollectionUtils.isEmpty(list)) {
                    LogUtil.w(TAG, "queryCurrentProduct: 查询不到商品: "
                            + "product=%s", payConfig.getProductId());
                    callbackError(ExError.createError(-200001, payConfig.getProductId()));
                    return;
                }

                // 3. 没有指定商品
                SkuDetails foundSkuDetails = null;
                // There is no break, so if the ID appears more than once the last match wins.
                for (SkuDetails details : list) {
                    if (details.getSku().equals(payConfig.getProductId())) {
                        foundSkuDetails = details;
                    }
                }
                if (null == foundSkuDetails) {
                    LogUtil.w(TAG, "queryCurrentProduct: 查询失败: "
                            + "没有该商品: %s", payConfig.getProductId());
                    callbackError(ExError.createError(-3004));
                    return;
                }

                // 4. 找到商品
                LogUtil.d(TAG, "onSkuDetailsResponse: product found: " + foundSkuDetails);

                generateSdkOrder(foundSkuDetails);
                return;
            }
        });
        return;
    }

    private void generateSdkOrder(final SkuDetails skuDetails) {
        LogUtil.d(TAG, "generateSdkOrder: skuDetails: " + skuDetails);
        // Play gives the price in micros. Dividing by one million to two decimals turns 4990000
        // into "4.99", the amount sent for the server order.
        String realMoney = MathUtils.divide(String.valueOf(skuDetails.getPriceAmountMicros()), "1000000", 2).toString();

        String currency = skuDetails.getPriceCurrencyCode();

        // On success the server order from ApiRequest.getOrder is launched together with the SKU;
        // an error ends the flow through callbackError.
        PayManager.pay(ActivityHelper.getContext(), payConfig, realMoney, currency, 4, new Callback<ApiRequest>() {
            @Override
            public void onSuccess(ApiRequest result) {
                startGooglePay(skuDetails, result.getOrder());
                return;
            }

            @Override
            public void onError(ExError error) {
                callbackError(error);
                return;
            }
        });
        return;
    }

    private void startGooglePay(SkuDetails skuDetails, String order) {
        LogUtil.d(TAG, "startGooglePay: sku: " + skuDetails.getSku()
                + ", order: " + order);

        // The account id is the SDK user id, which isCurrentUser later compares against. The
        // profile id carries the SDK order, which buildOrderBean reads back from the purchase.
        notifyPayStart();
        BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(getUserIdString())
                .setObfuscatedProfileId(order)
                .build();
        // Only the launch result is logged here. The purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        LogUtil.d(TAG, "billingResult: product=%s, response=%d, msg=%s",
                payConfig.getProductId(), billingResult.getResponseCode(), billingResult.getDebugMessage());
        return;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Runs before any check, so onPayEnd follows onPayStart on every result, success or
        // failure.
        notifyPayEnd();

        // 1. 购买失败
        if (!isSuccess(billingResult)) {
            int code = billingResult.getResponseCode();
            LogUtil.w(TAG, "onIabPurchaseFinished: 购买失败: product=%s, response=%d, msg=%s", list, code, billingResult.getDebugMessage());

            // 已拥有该商品
            if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // -3007 covers ITEM_ALREADY_OWNED. Every other failure, including user cancel,
                // becomes -3006, with getErrorMessage choosing the text.
                callbackError(new ExError(-3007, getErrorMessage(activity, billingResult.getResponseCode())));
                return;
            }

            // 其它付款失败
            callbackError(new ExError(-3006, getErrorMessage(activity, billingResult.getResponseCode())));
            return;
        }

        // 2. 购买成功
        LogUtil.d(TAG, "onIabPurchaseFinished: 购买成功,准备消耗该商品: "
                + "%s", list);

        // 没有返回购买记录
        if (null == list || list.isEmpty()) {
            // -3012: the update reported success but carried no purchases.
            callbackError(ExError.createError(-3012));
            return;
        }

        // 找提交的商品
        Purchase foundPurchase = null;
        // Matches on the first SKU against the configured product ID. Without a break the last
        // matching purchase is used. Example: [A, B] where only B's SKU equals the product gives
        // B.
        for (Purchase purchase : list) {
            LogUtil.d(TAG, "handelAllPurchase: found: %s, purchaseState: %s",
                    purchase, describePurchaseState(purchase.getPurchaseState()));

            if (!TextUtils.equals(CollectionUtils.get(purchase.getSkus(), 0, ""), payConfig.getProductId())) {
                continue;
            }
            foundPurchase = purchase;
        }

        if (null == foundPurchase) {
            // -3013: purchases came back, but none for the requested product.
            callbackError(ExError.createError(-3013));
            return;
        }

        // 3. 消耗商品
        validateAndConsume(billingClient, foundPurchase, null, new Callback<GooglePurchaseInfo>() {
            @Override
            public void onSuccess(GooglePurchaseInfo info) {
                // Success is reported only when validation passed; otherwise -3008, even though a
                // non-pre-registration purchase has already been consumed at this point.
                if (info.isValidateSuccess()) {
                    callbackSuccess(buildPayResult(info.getPurchase()));
                    return;
                }

                callbackError(ExError.createError(-3008));
                return;
            }

            @Override
            public void onError(ExError error) {
                callbackError(error);
                return;
            }
        });
        return;
    }

    /**
     * Echoes the caller's config fields back and adds the Google order id from the purchase. Price
     * and currency come from the config, not from Play.
     */
    private PayResult buildPayResult(Purchase originPurchase) {
        PayResult payResult = new PayResult();
        payResult.setPrice(payConfig.getPrice());
        payResult.setCurrency(payConfig.getCurrency());
        payResult.setCpOrder(payConfig.getOrder());
        payResult.setProductId(payConfig.getProductId());
        payResult.setServerId(payConfig.getServerId());
        payResult.setServerName(payConfig.getServerName());
        payResult.setRoleId(payConfig.getRoleId());
        payResult.setRoleName(payConfig.getRoleName());
        payResult.setMark(payConfig.getMark());
        payResult.setGoogleOrder(originPurchase.getOrderId());
        return payResult;
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtil.e(TAG, "onBillingServiceDisconnected");
        // onBillingSetupFinished reads it to ignore every setup that follows.
        disconnected = true;
    }

    public static PurchaseRecord buildOrderBean(Purchase purchase, String sdkOrder) {
        PurchaseRecord order = new PurchaseRecord();
        order.setToken(purchase.getPurchaseToken());
        order.setProductId(CollectionUtils.get(purchase.getSkus(), 0, ""));
        order.setOriginalJson(purchase.getOriginalJson());
        order.setSignature(purchase.getSignature());
        order.setGoogleOrder(purchase.getOrderId());

        if (TextUtils.isEmpty(sdkOrder)) {
            String profileId = getProfileId(purchase);
            if (StringUtils.isEmpty(profileId)) {
                // 下面的是兼容老版本的获取方式
                PurchaseRecord oldOrderBean = PurchaseRecord.fromJson(purchase.getDeveloperPayload());
                if (null != oldOrderBean) {
                    order.setOrder(oldOrderBean.getOrder());
                }
            } else {
                order.setOrder(profileId);
            }

        } else {
            order.setOrder(sdkOrder);
        }

        return order;
    }

    /**
     * Returns "" instead of null when the purchase, its identifiers or the profile id is missing,
     * so callers need only an empty check.
     */
    private static String getProfileId(Purchase purchase) {
        if (purchase == null
                || purchase.getAccountIdentifiers() == null
                || StringUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
            return "";
        }
        return purchase.getAccountIdentifiers().getObfuscatedProfileId();
    }

    private static String getUserIdString() {
        return String.valueOf(AppConfig.getInstance().getUserData(ActivityHelper.getContext()).getUserId());
    }

    /**
     * Used only for log text; unknown codes are printed with their number.
     */
    private static String describePurchaseState(int stateCode) {
        switch (stateCode) {
            case Purchase.PurchaseState.PENDING: {
                return "pending";
            }

            case Purchase.PurchaseState.PURCHASED: {
                return "purchased";
            }

            case Purchase.PurchaseState.UNSPECIFIED_STATE: {
                return "unspecified";
            }
        }

        return "unknown: " + stateCode;
    }

    private void endConnection() {
        closeClient(billingClient);
        return;
    }

    /**
     * Returns on a null client and swallows any exception from endConnection, so a repeated call
     * on a client that is already closed raises nothing to the caller.
     */
    private static void closeClient(BillingClient billingClient) {
        LogUtil.d(TAG, "endConnection");
        if (null == billingClient) {
            return;
        }

        try {
            billingClient.endConnection();
        } catch (Exception ignored) {
        }
    }

    /**
     * The connection is ended first, then the listener receives the result.
     */
    private void callbackSuccess(PayResult result) {
        LogUtil.d(TAG, "callbackSuccess done: " + result);
        endConnection();

        if (null != listener) {
            listener.onSuccess(result);
        }
        return;
    }

    /**
     * Ends the connection even when there is no listener. An error with an empty message gets the
     * ErrorMessages text for its code. That changes the passed error object itself, so the
     * caller's instance carries the message afterwards.
     */
    private void callbackError(ExError error) {
        endConnection();

        if (null == listener) {
            return;
        }

        // 消息内容
        error.setMsg(StringUtils.isEmpty(error.getMsg()) ? ErrorMessages.getMessage(ActivityHelper.getContext(), error.getCode()) : error.getMsg());

        listener.onError(error);
        return;
    }

    /**
     * Called only from startGooglePay, just before the Play purchase UI is launched.
     */
    private void notifyPayStart() {
        if (null == listener) {
            return;
        }

        listener.onPayStart();
        return;
    }

    /**
     * Called only at the start of onPurchasesUpdated.
     */
    private void notifyPayEnd() {
        if (null == listener) {
            return;
        }

        listener.onPayEnd();
        return;
    }

    private static String getErrorMessage(Context context, int code) {
        // USER_CANCELED gets the cancel text. Every other code gets the generic failure text with
        // the code filled in.
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            return ResourceUtils.getFormattedString(context, "ew_pay_canceled", code + "");
        }

        return ResourceUtils.getFormattedString(context, "ew_pay_failed", code + "");
    }

    /**
     * Null counts as failure; only the OK response code counts as success.
     */
    private static boolean isSuccess(BillingResult billingResult) {
        if (billingResult == null) {
            return false;
        }

        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Fetches display details for several product IDs, using a separate client that is closed
     * after setup failure, query failure and success. The callback always receives a list and
     * never an error. The list is empty when no IDs are given, setup fails or the query fails;
     * otherwise it holds one EwSkuDetails per non-null result. A disconnect is only logged, and
     * that handler makes no callback.
     */
    static void queryProductList(final Activity activity, final List<String> productIdList, final SimpleCallback<List<EwSkuDetails>> callback) {
        LogUtil.d(TAG, "queryGoogleProductList: activity: " + activity
                + ", productIdList: " + productIdList
                + ", callback: " + callback);

        final List<EwSkuDetails> skuDetailsList = new ArrayList<>();

        // 1. 无查询的商品
        if (null == productIdList || productIdList.isEmpty()) {
            if (null != callback) {
                callback.callback(skuDetailsList);
            }
            return;
        }

        // 2. 启动连接
        final BillingClient billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // 3. 初始化失败
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.w(TAG, "onBillingSetupFinished: 初始化失败: "
                            + "response=%d, msg=", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    try {
                        billingClient.endConnection();
                    } catch (Exception ignored) {
                    }

                    if (null != callback) {
                        callback.callback(skuDetailsList);
                    }
                    return;
                }

                // 4. 查询所有商品
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                // All IDs go into one query, and results are added in the order Play returns them.
                skuDetailsParamsBuilder.setSkusList(productIdList);
                skuDetailsParamsBuilder.setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // A null list is handled the same as a failed query.
                        if (null == list
                                || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            LogUtil.w(TAG, "onSkuDetailsResponse: 查询失败: response=%d, msg=",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            try {
                                billingClient.endConnection();
                            } catch (Exception ignored) {
                            }

                            if (null != callback) {
                                callback.callback(skuDetailsList);
                            }
                            return;
                        }

                        for (SkuDetails details : list) {
                            if (null == details) {
                                continue;
                            }

                            LogUtil.d(TAG, "queryGoogleProductList found: " + details);
                            skuDetailsList.add(new EwSkuDetails(details));
                        }

                        try {
                            billingClient.endConnection();
                        } catch (Exception ignored) {
                        }

                        if (null != callback) {
                            callback.callback(skuDetailsList);
                        }
                        return;
                    }
                });
                return;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.w(TAG, "queryGoogleProductList onBillingServiceDisconnected");
            }
        });
        return;
    }

    /**
     * 查询并消耗没消耗的记录.
     */
    static void queryAndConsumeRecords(final BaseActivity activity, final Callback<Void> callback) {
        // 旧版本SDK没消耗的商品
        checkOldRecords(activity);

        // Uses a separate client, so it works without a pay call; it is closed on each path that
        // reaches the callback.
        final BillingClient billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup result is not checked. The purchase query runs anyway, and a failed
                // query is reported as -3002.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // 1. 查询错误
                        if (!isSuccess(billingResult)) {
                            closeClient(billingClient);

                            if (null != callback) {
                                callback.onError(new ExError(-3002, getErrorMessage(activity, billingResult.getResponseCode())));
                            }
                            return;
                        }

                        // Other users' purchases are left for them.
                        for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                            if (!isCurrentUser(it.next())) {
                                it.remove();
                            }
                        }

                        // 2. 没有未消耗纪录
                        if (CollectionUtils.isEmpty(list)) {
                            closeClient(billingClient);

                            if (null != callback) {
                                // onSuccess(null) when nothing of this user's remains to consume.
                                callback.onSuccess(null);
                            }
                            return;
                        }

                        // 3. 发现未消耗纪录
                        LogUtil.w(TAG, "queryAndConsumeRecords found unconsumed records: " + list);

                        // 3.1 消耗所有未消耗的商品
                        consumeAll(billingClient, list, new Callback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                LogUtil.d(TAG, "queryAndConsumeRecords all records consumed");
                                closeClient(billingClient);
                                if (null != callback) {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onError(ExError error) {
                                LogUtil.w(TAG, "queryAndConsumeRecords all records consumed with error: " + error);
                                closeClient(billingClient);
                                if (null != callback) {
                                    callback.onError(error);
                                }
                            }
                        });
                        return;
                    }
                });
                return;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.w(TAG, "queryAndConsumeRecords onBillingServiceDisconnected");
            }
        });
        return;
    }

    /**
     * Validates and consumes each purchase in turn, removing the head and recursing from the async
     * result. Both outcomes continue with the rest, so the callback gets onSuccess once the list
     * is empty, whatever happened to each item. The list must be mutable and ends up empty. No
     * user filter is applied here; queryAndConsumeRecords filters beforehand.
     */
    public static void consumeAll(final BillingClient billingClient, final List<Purchase> records, final Callback<Void> callback) {
        if (CollectionUtils.isEmpty(records)) {
            if (null != callback) {
                callback.onSuccess(null);
            }
            return;
        }

        final Purchase purchase = records.remove(0);
        validateAndConsume(billingClient, purchase, null, new Callback<GooglePurchaseInfo>() {
            @Override
            public void onSuccess(GooglePurchaseInfo result) {
                consumeAll(billingClient, records, callback);
                return;
            }

            @Override
            public void onError(ExError error) {
                consumeAll(billingClient, records, callback);
                return;
            }
        });
        return;
    }

    /**
     * 请求预注册奖励.
     */
    static void requestPreRegistrationReward(final Activity activity, final PayConfig config, final Callback<Void> callback) {
        // Looks for an owned pre-registration item matching config's product ID with its own
        // client, and on a match hands off to makePreRegOrder. Failures are shown in an error
        // dialog, and the callback's onError runs from the dialog's click handler. As in
        // queryAndConsumeRecords, the setup result is not checked before the query.
        LogUtil.d(TAG, "requestPreRegistrationReward: activity: " + activity
                + ", config: " + config
                + ", callback: " + callback);

        final BillingClient billingClient = BillingClient
                .newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // 1. 查询错误
                        if (!isSuccess(billingResult)) {
                            closeClient(billingClient);

                            if (null != callback) {
                                final ExError error = new ExError(-3002,
                                        getErrorMessage(activity, billingResult.getResponseCode()));
                                showErrorDialog(activity, error, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (null != callback) {
                                            callback.onError(error);
                                        }
                                    }
                                });
                            }
                            return;
                        }

                        // 2. 查询是否有匹配的预注册奖励
                        final ExError noRewardError = ExError.createError(-200006);
                        if (CollectionUtils.isEmpty(list)) {
                            closeClient(billingClient);

                            showErrorDialog(activity, noRewardError, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (null != callback) {
                                        callback.onError(noRewardError);
                                    }
                                }
                            });
                            return;
                        }

                        // 3. 查找匹配的预注册商品
                        Purchase foundPurchase = null;
                        // The first match is taken, because the loop breaks on it.
                        for (Purchase purchase : list) {
                            if (isPreRegistration(purchase)
                                    && TextUtils.equals(CollectionUtils.get(purchase.getSkus(), 0, ""), config.getProductId())) {
                                foundPurchase = purchase;
                                break;
                            }
                        }

                        // 3.1 没有找到
                        if (null == foundPurchase) {
                            LogUtil.d(TAG, "requestPreRegistrationReward: no pre-reg item");

                            closeClient(billingClient);
                            showErrorDialog(activity, noRewardError, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (null != callback) {
                                        callback.onError(noRewardError);
                                    }
                                }
                            });
                            return;
                        }

                        // 3.2 找到预注册商品，创建订单并消耗
                        makePreRegOrder(activity, billingClient, foundPurchase, config, callback);
                        return;
                    }
                });
                return;
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.w(TAG, "requestPreRegistrationReward onBillingServiceDisconnected");
            }
        });
        return;
    }

    private static void makePreRegOrder(final Activity activity,
                                        final BillingClient billingClient,
                                        final Purchase purchase,
                                        final PayConfig config,
                                        final Callback<Void> callback) {
        // Looks up the price of the pre-registration SKU and creates a server order with it
        // through PayManager using the passed config. It then validates and consumes the purchase
        // with that new order as sdkOrder, so buildOrderBean uses it instead of anything stored in
        // the purchase. Each outcome closes the client.
        List<String> skuList = new ArrayList<>();
        skuList.add(CollectionUtils.get(purchase.getSkus(), 0, ""));
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (!isSuccess(result) || CollectionUtils.isEmpty(skuDetailsList)) {
                    LogUtil.w(TAG, "makePreRegOrder queryCurrentProduct: 查询失败: "
                            + "product=%s, response=%d, msg=%s", CollectionUtils.get(purchase.getSkus(), 0, ""), result.getResponseCode(), result.getDebugMessage());

                    // The dialog is shown only when there is a callback to receive the error.
                    closeClient(billingClient);
                    if (null != callback) {
                        final ExError error = new ExError(-3004, getErrorMessage(ActivityHelper.getContext(), result.getResponseCode()));
                        showErrorDialog(activity, error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (null != callback) {
                                    callback.onError(error);
                                }
                            }
                        });
                    }
                    return;
                }

                // Only the first detail is used, since the query asked for one SKU.
                SkuDetails foundSkuDetails = skuDetailsList.get(0);
                // Same micros-to-amount conversion as generateSdkOrder: 990000 becomes "0.99".
                String realMoney = MathUtils.divide(String.valueOf(foundSkuDetails.getPriceAmountMicros()), "1000000", 2).toString();

                String currency = foundSkuDetails.getPriceCurrencyCode();

                PayManager.pay(ActivityHelper.getContext(), config, realMoney, currency, 4, new Callback<ApiRequest>() {
                    @Override
                    public void onSuccess(ApiRequest result) {
                        // 消耗这个预注册商品
                        validateAndConsume(billingClient, purchase, result.getOrder(), new Callback<GooglePurchaseInfo>() {
                            @Override
                            public void onSuccess(GooglePurchaseInfo info) {
                                closeClient(billingClient);
                                // A pre-registration item that failed validation is left
                                // unconsumed and reported as -3008.
                                if (!info.isValidateSuccess()) {
                                    // This onError is the enclosing anonymous callback's own
                                    // method, so -3008 goes through the same close-and-dialog path
                                    // as a consume failure, closing the client a second time.
                                    onError(ExError.createError(-3008));
                                } else if (null != callback) {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onError(final ExError error) {
                                closeClient(billingClient);
                                showErrorDialog(activity, error, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (null != callback) {
                                            callback.onError(error);
                                        }
                                    }
                                });
                                return;
                            }
                        });
                        return;
                    }

                    @Override
                    public void onError(final ExError error) {
                        closeClient(billingClient);
                        showErrorDialog(activity, error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (null != callback) {
                                    callback.onError(error);
                                }
                            }
                        });
                        return;
                    }
                });
                return;
            }
        });
        return;
    }


    /**
     * Wraps a plain click listener in DialogButtons and delegates to the other overload.
     */
    private static void showErrorDialog(Activity activity, final ExError error, DialogInterface.OnClickListener listener) {
        showErrorDialog(activity, error, DialogButtons.fromListener(listener));
    }

    /**
     * When ErrorMessages says customer service should be offered, the caller's buttons go in the
     * fourth argument and the customer-service buttons in the fifth. Otherwise the fourth is null
     * and the caller's buttons take the fifth. The caller's buttons are also passed as the last
     * argument in both cases.
     */
    private static void showErrorDialog(Activity activity, final ExError error, DialogButtons listener) {
        DialogButtons buttonsForCustomer = null;
        if (ErrorMessages.shouldShowCustomerService(error)) {
            buttonsForCustomer = DialogButtons.customerService(activity);
        }

        SDKDialog.show(activity, null, error.getMsg(),
                (null == buttonsForCustomer ? null : listener),
                (null == buttonsForCustomer ? listener : buttonsForCustomer), null, listener);
        return;
    }

    /**
     * Receives the pay flow events. onPayStart and onPayEnd bracket the Play purchase UI. Exactly
     * one of onError or onSuccess ends a flow that reaches callbackError or callbackSuccess.
     */
    public static interface PayListener {
        /**
         * Called from startGooglePay right before the Play purchase UI opens. Errors before that
         * point (setup, product query, order creation) arrive without it.
         */
        void onPayStart();

        /**
         * Called first thing in onPurchasesUpdated, on success and failure alike.
         */
        void onPayEnd();

        /**
         * callbackError fills an empty message from the error code before this call.
         */
        void onError(ExError error);

        /**
         * Called only after validation passed and the purchase was consumed.
         */
        void onSuccess(PayResult result);
    }
}
