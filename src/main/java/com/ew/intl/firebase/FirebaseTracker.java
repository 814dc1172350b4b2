/*
 * Hands PurchaseReporter's events to Firebase Analytics under Firebase's event names and
 * parameters: sign_up and login (method), tutorial_complete, begin_checkout and purchase (value,
 * currency, items with the store SKU and the game product, transaction id = game order at the
 * start, SDK order and receipt id = store order at the purchase, plus the report time),
 * level_up (level). A created role is "create_role" and any other event goes under its extra as
 * the event name.
 */
package com.ew.intl.firebase;

import android.content.Context;
import android.os.Bundle;

import com.ew.intl.util.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    private static final String TAG = LogUtil.makeLogTag("FirebaseTracker");

    /**
     * Volatile so that a thread skipping the lock in getInstance never sees a half-built tracker.
     */
    private static volatile FirebaseTracker instance;

    private final FirebaseAnalytics analytics;

    private FirebaseTracker(Context context) {
        // Takes the application context, so the single instance does not keep the caller's
        // activity alive.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked locking: only the first call's context is used, and later calls get that same
     * instance whatever context they pass.
     */
    public static FirebaseTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseTracker.class) {
                if (instance == null) {
                    instance = new FirebaseTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * The context parameters of these event methods are unused; events go through the analytics
     * instance built in the constructor.
     */
    public void onSignUp(Context context, String platformName) {
        Bundle params = new Bundle();
        params.putString("method", platformName);
        track("sign_up", params);
    }

    public void onLogin(Context context, String platformName) {
        Bundle params = new Bundle();
        params.putString("method", platformName);
        track("login", params);
    }

    public void onRoleCreate() {
        track("create_role", new Bundle());
    }

    public void onTutorialComplete(Context context, String extra) {
        Bundle params = new Bundle();
        params.putString("extra", extra);
        track("tutorial_complete", params);
    }

    public void onPurchaseStart(Context context, String price, String currency, String sku, String cpProductId,
                                String cpOrder, String dateTime) {
        // The start and the purchase share the value, currency and items parameters; only the
        // order parameters that follow differ.
        Bundle params = purchaseParams(price, currency, sku, cpProductId, dateTime);
        params.putString("transaction_id", cpOrder);
        track("begin_checkout", params);
    }

    public void onPurchaseSuccess(Context context, String price, String currency, String sku, String cpProductId,
                                  String sdkOrder, String thirdOrder, String dateTime) {
        Bundle params = purchaseParams(price, currency, sku, cpProductId, dateTime);
        params.putString("transaction_id", sdkOrder);
        params.putString("receipt_id", thirdOrder);
        track("purchase", params);
    }

    /**
     * A numeric level goes in as a long and anything else as text, for example "12" gives 12 while
     * "12a" or null (parseLong throws on both) keeps the text.
     */
    public void onLevelUp(Context context, String level) {
        Bundle params = new Bundle();
        try {
            params.putLong("level", Long.parseLong(level));
        } catch (NumberFormatException e) {
            params.putString("level", level);
        }
        track("level_up", params);
    }

    /**
     * The extra becomes the event name unchanged.
     */
    public void onOtherEvent(Context context, String extra) {
        track(extra, new Bundle());
    }

    /**
     * The price becomes a double, for example "4.99" gives 4.99, while text that is not a number,
     * or null, is caught and gives 0; items holds one bundle with the store SKU and the game
     * product.
     */
    private static Bundle purchaseParams(String price, String currency, String sku, String cpProductId, String dateTime) {
        Bundle item = new Bundle();
        item.putString("item_id", sku);
        item.putString("item_name", cpProductId);
        Bundle params = new Bundle();
        try {
            params.putDouble("value", Double.parseDouble(price));
        } catch (Exception e) {
            params.putDouble("value", 0);
        }
        params.putString("currency", currency);
        params.putParcelableArray("items", new Bundle[]{item});
        params.putString("date_time", dateTime);
        return params;
    }

    /**
     * Logs the event and its parameters before handing them to Firebase.
     */
    private void track(String event, Bundle params) {
        LogUtil.d(TAG, "track: " + event + ", params: " + params);
        analytics.logEvent(event, params);
    }
}
