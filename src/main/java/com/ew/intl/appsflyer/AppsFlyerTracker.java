/*
 * Hands PurchaseReporter's events to AppsFlyer under AppsFlyer's event names and values: sign-up
 * af_complete_registration, login af_login, tutorial af_tutorial_completion, purchase start
 * af_initiated_checkout (price, currency, content id = store SKU, content = game product, order id =
 * game order), purchase af_purchase (revenue, currency, content id = store SKU, content = game
 * product, order id = SDK order, receipt id = store order), level af_level_achieved. A created role
 * is "create_role" and any other event goes under its extra as the event name.
 */
package com.ew.intl.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

    private static final String TAG = LogUtil.makeLogTag("AppsFlyerTracker");

    private static final AppsFlyerTracker INSTANCE = new AppsFlyerTracker();

    public static AppsFlyerTracker getInstance() {
        return INSTANCE;
    }

    public void onSignUp(Context context, String platformName) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_registration_method", platformName);
        track(context, "af_complete_registration", values);
    }

    public void onLogin(Context context) {
        track(context, "af_login", new HashMap<String, Object>());
    }

    public void onRoleCreate() {
        track(ActivityHelper.getContext(), "create_role", new HashMap<String, Object>());
    }

    public void onTutorialComplete(Context context, String extra) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_success", true);
        values.put("af_content", extra);
        track(context, "af_tutorial_completion", values);
    }

    public void onPurchaseStart(Context context, String price, String currency, String sku, String cpProductId, String cpOrder) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_price", toDouble(price));
        values.put("af_currency", currency);
        values.put("af_content_id", sku);
        values.put("af_content", cpProductId);
        values.put("af_order_id", cpOrder);
        track(context, "af_initiated_checkout", values);
    }

    public void onPurchaseSuccess(Context context, String price, String currency, String sku, String cpProductId,
                                  String sdkOrder, String thirdOrder, String dateTime) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", toDouble(price));
        values.put("af_currency", currency);
        values.put("af_content_id", sku);
        values.put("af_content", cpProductId);
        values.put("af_order_id", sdkOrder);
        values.put("af_receipt_id", thirdOrder);
        track(context, "af_purchase", values);
    }

    public void onLevelUp(Context context, String level) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", level);
        track(context, "af_level_achieved", values);
    }

    public void onOtherEvent(Context context, String extra) {
        track(context, extra, new HashMap<String, Object>());
    }

    private static void track(Context context, String event, Map<String, Object> values) {
        LogUtil.d(TAG, "track: " + event + ", values: " + values);
        AppsFlyerLib.getInstance().logEvent(context, event, values);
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
