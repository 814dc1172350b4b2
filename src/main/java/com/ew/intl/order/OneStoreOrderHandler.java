/*
 * Runs OneStoreOrderClient's purchase check and turns it into a true/false answer. An anonymous
 * subclass intercepts onPurchasesQueried to record whether the queried list had any entries, then
 * passes the list on unchanged. The success callback reports that record, and errors are forwarded
 * as they are.
 */
package com.ew.intl.order;

import android.app.Activity;

import com.ew.intl.onestore.OneStoreOrderClient;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayResult;
import com.ew.intl.util.CollectionUtils;
import com.gaa.sdk.iap.PurchaseData;

import java.util.List;

/**
 * ONE Store 未处理订单消耗
 */
class OneStoreOrderHandler extends OrderHandler {

    /**
     * Holds whatever the query hook last set, and stays false if the hook never ran, so onSuccess
     * then reports false. The value is kept between calls on the same handler.
     */
    private boolean hasPurchases;

    @Override
    public void handle(Activity activity, final Callback<Boolean> callback) {
        OneStoreOrderClient client = new OneStoreOrderClient(activity) {

            @Override
            protected void onPurchasesQueried(List<PurchaseData> list) {
                OneStoreOrderHandler.this.hasPurchases = CollectionUtils.isNotEmpty(list);
                super.onPurchasesQueried(list);
            }
        };
        client.checkPurchases(new Callback<PayResult>() {
            @Override
            public void onSuccess(PayResult data) {
                if (callback != null) {
                    callback.onSuccess(hasPurchases);
                }
            }

            @Override
            public void onError(ExError e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

}
