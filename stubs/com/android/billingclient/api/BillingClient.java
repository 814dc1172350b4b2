/*
 * Stand-in for BillingClient of Google Play Billing Library 4.x (called members only). The Play
 * Store app that the real client talks to is not here, so this stand-in answers as an unpaid store:
 * a launched purchase flow ends in USER_CANCELED, it holds no purchases and it knows the SKU
 * details of the store catalogue (StoreState). Only test code in this package can make it paid or
 * give it owned purchases (StoreState). Listeners are called later on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always succeeds here, since no Play Store is involved. Unlike the real client, this
     * stub never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final BillingResult result;
        final List<Purchase> purchases;
        if (!ready) {
            result = disconnected();
            purchases = null;
        } else if (!StoreState.paid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "Play Store not available: the purchase was not paid");
            purchases = null;
        } else if (StoreState.owns(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + sku);
            purchases = null;
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>(Collections.singletonList(
                    StoreState.grant(sku, params.accountId, params.profileId)));
        }
        // The outcome of the flow always arrives through the purchases-updated listener.
        post(() -> listener.onPurchasesUpdated(result, purchases));
        return ready ? new BillingResult(BillingResponseCode.OK, "") : result;
    }

    /**
     * Any type other than INAPP gives OK with an empty list. The real client would return the
     * owned subscriptions for SUBS.
     */
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener responseListener) {
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        final List<Purchase> list = new ArrayList<>();
        if (ready && SkuType.INAPP.equals(skuType)) {
            list.addAll(StoreState.owned);
        }
        post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = StoreState.CATALOGUE.get(sku);
            if (details != null && SkuType.INAPP.equals(params.type)) {
                list.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result = !ready ? disconnected()
                : StoreState.consume(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
