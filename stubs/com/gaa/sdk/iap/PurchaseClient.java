/*
 * Stand-in for PurchaseClient of the ONE store IAP SDK (com.gaa.sdk.iap; only the members
 * OneStoreOrderClient calls). The ONE store app is not here: the connection is set up, no purchases
 * are held (test code in this package may put some into the package-private `owned` list), and
 * consuming removes an owned purchase. Listeners are called later on the main looper.
 */
package com.gaa.sdk.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchaseClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_SERVICE_UNAVAILABLE = 2;
        public static final int RESULT_ITEM_NOT_OWNED = 9;
    }

    /** Purchases owned until consumed (test hook). */
    static final List<PurchaseData> owned = new CopyOnWriteArrayList<>();

    private volatile boolean ready;

    private PurchaseClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final PurchaseClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onSetupFinished(new IapResult(ResponseCode.RESULT_OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(final String productType, final PurchasesListener listener) {
        final List<PurchaseData> list = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(productType)) {
            list.addAll(owned);
        }
        final IapResult result = ready ? new IapResult(ResponseCode.RESULT_OK, "") : unavailable();
        post(() -> listener.onPurchasesResponse(result, list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeListener listener) {
        final IapResult result = !ready ? unavailable()
                : owned.remove(params.purchaseData) ? new IapResult(ResponseCode.RESULT_OK, "")
                : new IapResult(ResponseCode.RESULT_ITEM_NOT_OWNED, "Item not owned");
        post(() -> listener.onConsumeResponse(result, params.purchaseData));
    }

    private static IapResult unavailable() {
        return new IapResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "Service is not connected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        public PurchaseClient build() {
            return new PurchaseClient();
        }
    }
}
