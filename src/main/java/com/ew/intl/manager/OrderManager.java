/*
 * Keeps the order in progress and the callback waiting for it. startPay keeps both and opens the
 * transparent pay screen, which reads the order back with getPayConfig. The pay screen answers
 * through handlePayResult or handleError (each answers the waiting callback once) and then ends
 * the order with release. consumeOrder starts the recovery of unconsumed purchases for an account,
 * but only while that account is the one signed in.
 */
package com.ew.intl.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ew.intl.bean.UserData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.google.GooglePayActivity;
import com.ew.intl.google.GooglePayManager;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.PayResult;
import com.ew.intl.util.LogUtil;

public class OrderManager {

    private static final String TAG = LogUtil.makeLogTag("OrderManager");

    private static volatile OrderManager instance;

    private PayConfig payConfig;
    private Callback<PayResult> callback;

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new order replaces one still in progress; the replaced callback is not answered.
     */
    public void startPay(Activity activity, PayConfig config, Callback<PayResult> callback) {
        LogUtil.d(TAG, "startPay: config: " + config);
        if (this.callback != null) {
            LogUtil.w(TAG, "startPay: replaces the order in progress: " + payConfig);
        }
        this.payConfig = config;
        this.callback = callback;
        ActivityHelper.startActivity(activity, GooglePayActivity.class);
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void handlePayResult(PayResult result) {
        LogUtil.d(TAG, "handlePayResult: " + result);
        Callback<PayResult> cb = takeCallback();
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    public void handleError(ExError error) {
        LogUtil.d(TAG, "handleError: " + error);
        Callback<PayResult> cb = takeCallback();
        if (cb != null) {
            cb.onError(error);
        }
    }

    public void release() {
        LogUtil.d(TAG, "release: " + payConfig);
        payConfig = null;
        callback = null;
    }

    public void consumeOrder(String account) {
        Context context = ActivityHelper.getContext();
        UserData user = AppConfig.getInstance().getUserData(context);
        if (user == null || !TextUtils.equals(user.getUserId(), account)) {
            LogUtil.w(TAG, "consumeOrder: " + account + " is not the signed-in user");
            return;
        }
        GooglePayManager.startRecordValidation(context, user);
    }

    private Callback<PayResult> takeCallback() {
        Callback<PayResult> cb = callback;
        callback = null;
        return cb;
    }
}
