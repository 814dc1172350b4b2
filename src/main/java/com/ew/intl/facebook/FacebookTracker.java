/*
 * Hands PurchaseReporter's events to Facebook App Events under Facebook's event names and
 * parameters: sign-up fb_mobile_complete_registration, tutorial fb_mobile_tutorial_completion,
 * purchase start fb_mobile_initiated_checkout and purchase fb_mobile_purchase (the price as
 * valueToSum, currency, content id = store SKU, content = game product, order id = game order at
 * the start, SDK order and receipt id = store order at the purchase), level
 * fb_mobile_level_achieved. Facebook has no login or role event: they go as "login" and
 * "create_role"; any other event goes under its extra as the event name.
 */
package com.ew.intl.facebook;

import android.content.Context;
import android.os.Bundle;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.LogUtil;
import com.facebook.appevents.AppEventsLogger;

public class FacebookTracker {

    private static final String TAG = LogUtil.makeLogTag("FacebookTracker");

    private static final FacebookTracker INSTANCE = new FacebookTracker();

    public static FacebookTracker getInstance() {
        return INSTANCE;
    }

    public void onSignUp(Context context, String platformName) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", platformName);
        track(context, "fb_mobile_complete_registration", null, params);
    }

    public void onLogin(Context context) {
        track(context, "login", null, new Bundle());
    }

    public void onRoleCreate() {
        track(ActivityHelper.getContext(), "create_role", null, new Bundle());
    }

    public void onTutorialComplete(Context context, String extra) {
        Bundle params = new Bundle();
        params.putString("fb_success", "1");
        params.putString("fb_content", extra);
        track(context, "fb_mobile_tutorial_completion", null, params);
    }

    public void onPurchaseStart(Context context, String price, String currency, String sku, String cpProductId, String cpOrder) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency);
        params.putString("fb_content_id", sku);
        params.putString("fb_content", cpProductId);
        params.putString("fb_order_id", cpOrder);
        track(context, "fb_mobile_initiated_checkout", toDouble(price), params);
    }

    public void onPurchaseSuccess(Context context, String price, String currency, String sku, String cpProductId,
                                  String sdkOrder, String thirdOrder, String dateTime) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency);
        params.putString("fb_content_id", sku);
        params.putString("fb_content", cpProductId);
        params.putString("fb_order_id", sdkOrder);
        params.putString("fb_receipt_id", thirdOrder);
        track(context, "fb_mobile_purchase", toDouble(price), params);
    }

    public void onLevelUp(Context context, String level) {
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        track(context, "fb_mobile_level_achieved", null, params);
    }

    public void onOtherEvent(Context context, String extra) {
        track(context, extra, null, new Bundle());
    }

    private static void track(Context context, String event, Double valueToSum, Bundle params) {
        LogUtil.d(TAG, "track: " + event + ", valueToSum: " + valueToSum + ", params: " + params);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (valueToSum == null) {
            logger.logEvent(event, params);
        } else {
            logger.logEvent(event, valueToSum, params);
        }
    }

    /** A price that is not a number counts as 0. */
    private static double toDouble(String price) {
        try {
            return Double.parseDouble(price);
        } catch (Exception e) {
            return 0;
        }
    }
}
