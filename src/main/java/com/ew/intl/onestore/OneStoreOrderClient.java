/*
 * Recovers ONE store purchases that were paid but not consumed. checkPurchases connects to the ONE
 * store IAP client and queries the owned in-app purchases; onPurchasesQueried receives the list
 * (subclasses may look at it, then call super) and works through it one purchase at a time, as the
 * Google path does: validate with the ew server (GooglePayRecordValidate.validatePurchase, which
 * reports a validated purchase), consume, next. A purchase whose validation request fails stays
 * owned for a later check. At the end the connection is closed and the callback answers once: the
 * PayResult of the last validated purchase (null when none was), or an ExError when the store
 * could not be reached or queried.
 */
package com.ew.intl.onestore;

import android.app.Activity;

import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.bean.ValidateResult;
import com.ew.intl.google.GooglePayRecordValidate;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayResult;
import com.ew.intl.util.LogUtil;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;

import java.util.ArrayList;
import java.util.List;

public class OneStoreOrderClient {

    private static final String TAG = LogUtil.makeLogTag("OneStoreOrderClient");

    private final PurchaseClient purchaseClient;
    private Callback<PayResult> callback;
    private PayResult lastResult;

    public OneStoreOrderClient(Activity activity) {
        this.purchaseClient = PurchaseClient.newBuilder(activity).build();
    }

    public void checkPurchases(Callback<PayResult> callback) {
        this.callback = callback;
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (!iapResult.isSuccess()) {
                    finish(iapResult);
                    return;
                }
                purchaseClient.queryPurchasesAsync(PurchaseClient.ProductType.INAPP, new PurchasesListener() {
                    @Override
                    public void onPurchasesResponse(IapResult result, List<PurchaseData> purchases) {
                        if (!result.isSuccess()) {
                            finish(result);
                            return;
                        }
                        onPurchasesQueried(purchases);
                    }
                });
            }

            @Override
            public void onServiceDisconnected() {
                LogUtil.w(TAG, "onServiceDisconnected");
            }
        });
    }

    protected void onPurchasesQueried(List<PurchaseData> list) {
        LogUtil.d(TAG, "onPurchasesQueried: " + list);
        handleNext(list == null ? new ArrayList<PurchaseData>() : new ArrayList<>(list));
    }

    private void handleNext(final List<PurchaseData> list) {
        if (list.isEmpty()) {
            finish(null);
            return;
        }
        final PurchaseData purchase = list.remove(0);
        GooglePayRecordValidate.validatePurchase(buildRecord(purchase), new Callback<ValidateResult>() {
            @Override
            public void onSuccess(ValidateResult result) {
                // As on Google Play, the purchase is consumed whatever the server answered.
                if (result.isSuccess()) {
                    lastResult = buildPayResult(result);
                }
                consume(purchase, list);
            }

            @Override
            public void onError(ExError error) {
                LogUtil.w(TAG, "validate error: " + error + ", purchase: " + purchase);
                handleNext(list);
            }
        });
    }

    private void consume(PurchaseData purchase, final List<PurchaseData> list) {
        purchaseClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseData(purchase).build(), new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, PurchaseData data) {
                if (!result.isSuccess()) {
                    LogUtil.w(TAG, "consume failed: [" + result.getResponseCode() + "]" + result.getMessage() + ", " + data);
                }
                handleNext(list);
            }
        });
    }

    /** The developer payload carries the SDK order. */
    private static PurchaseRecord buildRecord(PurchaseData purchase) {
        PurchaseRecord record = new PurchaseRecord();
        record.setToken(purchase.getPurchaseToken());
        record.setProductId(purchase.getProductId());
        record.setOriginalJson(purchase.getOriginalJson());
        record.setSignature(purchase.getSignature());
        record.setGoogleOrder(purchase.getOrderId());
        record.setOrder(purchase.getDeveloperPayload());
        return record;
    }

    private static PayResult buildPayResult(ValidateResult result) {
        PayResult payResult = new PayResult();
        payResult.setPrice(result.getPrice());
        payResult.setCurrency(result.getCurrency());
        payResult.setProductId(result.getProductId());
        payResult.setGoogleOrder(result.getGoogleOrder());
        return payResult;
    }

    /** A null result means the check went through. */
    private void finish(IapResult failure) {
        purchaseClient.endConnection();
        if (callback == null) {
            return;
        }
        if (failure == null) {
            callback.onSuccess(lastResult);
        } else {
            LogUtil.w(TAG, "check failed: [" + failure.getResponseCode() + "]" + failure.getMessage());
            callback.onError(ExError.createError(-3002));
        }
    }
}
