/*
 * Payment entry points. Product listing and order creation go through AccountApi, and their
 * results are posted to the UI thread in the same way as in UiCallbacks. release, consumeOrder and
 * handlePayResult pass straight to the OrderManager singleton on the calling thread.
 */
package com.ew.intl.manager;

import android.content.Context;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.ApiRequest;
import com.ew.intl.bean.SdkProductInfo;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.PayResult;
import com.ew.intl.util.LogUtil;

import java.util.List;

public class PayManager {
    private static final String TAG = LogUtil.makeLogTag("PayManager");

    /**
     * 获取内购商品列表
     *
     * @param callback 成功返回 {@link List<SdkProductInfo>}
     */
    public static void getProductList(final Context context, final Callback<List<SdkProductInfo>> callback) {
        LogUtil.d(TAG, "getProductList() called with: ctx = [" + context + "]");
        AccountApi.getProductList(context, new Callback<List<SdkProductInfo>>() {
            @Override
            public void onSuccess(final List<SdkProductInfo> productInfos) {
                handleProducts(productInfos);
            }

            public void handleProducts(final List<SdkProductInfo> productInfos) {
                notifySuccess(productInfos, callback);
            }

            @Override
            public void onError(final ExError e) {
                notifyError(context, e, callback);
            }
        });
    }

    /**
     * 创建订单，并发请求
     *
     * @param context      被SDK调用的Activity
     * @param orderInfo    订单信息
     * @param realPrice    Real Price
     * @param realCurrency Real Currency. eg USD
     * @param handleType   处理方式
     * @param callback     成功返回 {@link ApiRequest}
     */
    public static void pay(final Context context, final PayConfig orderInfo, final String realPrice, final String realCurrency, final int handleType, final Callback<ApiRequest> callback) {
        // Logged with %s placeholders filled by the three arguments.
        LogUtil.d(TAG, "pay: %s, realAmount: %s, realCurrency: %s", orderInfo, realPrice, realCurrency);
        // handleType, realPrice and realCurrency are passed to createOrder unchanged; the callback
        // gets the resulting ApiRequest on the UI thread.
        AccountApi.createOrder(context, orderInfo, realPrice, realCurrency, handleType, new Callback<ApiRequest>() {

            @Override
            public void onSuccess(ApiRequest apiRequest) {
                handleApiRequest(apiRequest);
            }

            public void handleApiRequest(ApiRequest apiRequest) {
                notifySuccess(apiRequest, callback);
            }

            @Override
            public void onError(ExError e) {
                notifyError(context, e, callback);
            }
        });
    }

    /**
     * A null callback drops the result; otherwise onSuccess runs on the UI thread.
     */
    private static <T> void notifySuccess(final T result, final Callback<T> callback) {
        if (callback == null) {
            return;
        }
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI线程
                callback.onSuccess(result);
            }
        });
    }

    /**
     * A null callback drops the error; otherwise onError runs on the UI thread with the same
     * ExError.
     */
    private static <T> void notifyError(final Context context, final ExError error, final Callback<T> callback) {
        if (callback == null) {
            return;
        }
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI线程
                callback.onError(error);
            }
        });
    }

    /**
     * 订单流程完成，清理订单
     */
    public static void release(Context activity) {
        // Runs on the caller's thread; the Context argument is not passed to OrderManager.
        OrderManager.getInstance().release();
    }

    /**
     * 消耗订单
     */
    public static void consumeOrder(Context activity, String account) {
        // Only the account string reaches OrderManager.consumeOrder.
        OrderManager.getInstance().consumeOrder(account);
    }

    /**
     * 处理支付结果
     *
     * @param payResult {@link PayResult}
     */
    public static void handlePayResult(Context activity, PayResult payResult) {
        // The PayResult is passed as is to OrderManager on the calling thread.
        OrderManager.getInstance().handlePayResult(payResult);
    }

}
