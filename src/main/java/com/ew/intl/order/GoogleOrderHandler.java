/*
 * Recovers unfinished Google Play purchases in two stages. handle first validates purchase records
 * saved by GooglePayRecordValidate and turns the outcome into a true/false flag. It then always
 * calls queryAndConsumeRecords, which opens its own BillingClient, queries the in-app purchases
 * still owned, consumes them all through GooglePayClient.consumeAll and closes the connection. The
 * final callback gets true if anything was consumed, the first stage's flag when nothing is left
 * to consume, or an error when the query or a consume fails.
 */
package com.ew.intl.order;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.google.GooglePayClient;
import com.ew.intl.google.GooglePayRecordValidate;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.util.CollectionUtils;
import com.ew.intl.util.LogUtil;

import java.util.List;

/**
 * 处理Google平台未处理订单
 */
class GoogleOrderHandler extends OrderHandler {

    private static final String TAG = LogUtil.makeLogTag("GoogleOrderHandler");

    @Override
    public void handle(final Activity activity, final Callback<Boolean> callback) {
        // The saved-record stage never fails outward, because its errors become false. So the
        // billing query always runs, and success records whether saved records were validated.
        checkOldVersionRecords(activity, new SimpleCallback<Boolean>() {
            @Override
            public void callback(Boolean success) {
                queryAndConsumeRecords(activity, success, callback);
            }
        });
    }

    /**
     * 检查旧版本记录
     *
     * @param callback 旧订单校验结果回调
     */
    private static void checkOldVersionRecords(final Activity activity, final SimpleCallback<Boolean> callback) {
        List<PurchaseRecord> records = GooglePayRecordValidate.getRecordsFromFiles();
        // With no saved records, false is reported at once and no validation call is made.
        if (CollectionUtils.isEmpty(records)) {
            if (callback != null) {
                callback.callback(false);
            }
            return;
        }
        LogUtil.d(TAG, "checkOldVersionRecords found records: " + records);
        // validateGooglePay answers once per record, so the answers are counted and the check goes
        // on once, after the last one: true if any record was validated.
        final int[] left = {records.size()};
        final boolean[] validated = {false};
        GooglePayRecordValidate.validateGooglePay(activity, records, true, new Callback<PurchaseRecord>() {
            @Override
            public void onSuccess(PurchaseRecord data) {
                validated[0] = true;
                onError(null);
            }

            @Override
            public void onError(ExError e) {
                if (--left[0] == 0 && callback != null) {
                    callback.callback(validated[0]);
                }
            }
        });
    }

    /**
     * 查询并消耗未消耗的订单
     *
     * @param successValue 没有未消耗订单时回调的结果
     */
    static void queryAndConsumeRecords(final Activity activity, final boolean successValue, final Callback<Boolean> callback) {
        // A new client is built on every call. The update listener is left empty because this path
        // only queries and consumes existing purchases and never launches a purchase flow.
        final BillingClient client = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                    }
                })
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A non-OK or null result ends the connection and reports code -3002. The
                        // message comes from describeResult, so response code 6 with debug text x
                        // gives "[6]x".
                        if (!isResultOk(billingResult)) {
                            endConnection(client);
                            if (callback != null) {
                                ExError error = new ExError(-3002, describeResult(billingResult));
                                callback.onError(error);
                            }
                            return;
                        }
                        // With no owned purchases there is nothing to consume, and the earlier
                        // flag decides the answer. For example, saved records validated but
                        // nothing owned reports true, and neither case reports false.
                        if (CollectionUtils.isEmpty(list)) {
                            endConnection(client);
                            if (callback != null) {
                                callback.onSuccess(successValue);
                            }
                            return;
                        }
                        // 找到未处理订单
                        LogUtil.w(TAG, "queryAndConsumeRecords found unconsumed records: " + list);
                        // consumeAll reuses this still-open client, so the connection may only be
                        // closed inside its callback. Both branches close it before reporting, and
                        // any consumed purchase turns the answer into true.
                        GooglePayClient.consumeAll(client, list, new Callback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                LogUtil.d(TAG, "queryAndConsumeRecords all records consumed");
                                endConnection(client);
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }

                            @Override
                            public void onError(ExError e) {
                                LogUtil.w(TAG, "queryAndConsumeRecords all records consumed with error: " + e);
                                endConnection(client);
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
                    }
                });
            }

            // This path only logs. It neither ends the connection nor invokes the callback.
            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.w(TAG, "queryAndConsumeRecords onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Closing is best effort. A null client is skipped and any exception from endConnection is
     * swallowed, so the caller's callback still runs afterwards.
     */
    private static void endConnection(BillingClient client) {
        LogUtil.d(TAG, "endConnection");
        if (client != null) {
            try {
                client.endConnection();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Formats a result as the response code in brackets followed by the debug message. A null
     * result reads "unknown".
     */
    private static String describeResult(BillingResult result) {
        if (result == null) {
            return "unknown";
        }
        return "[" + result.getResponseCode() + "]" + result.getDebugMessage();
    }

    /**
     * A null result counts as failure, so callers need no separate null check before testing the
     * response code.
     */
    private static boolean isResultOk(BillingResult result) {
        if (result == null) {
            return false;
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

}
