/*
 * Requests product details for a list of ids and payment info for an order, and passes each result
 * or error to the caller's typed callback on the UI thread. Both requests follow the same path:
 * the raw ResultCallback casts the result, then notifySuccess or notifyError posts it. The outcome
 * is dropped when the callback is null.
 */
package com.lorneren.manager;

import android.content.Context;

import com.lorneren.api.ApiRequest;
import com.lorneren.api.ResultCallback;
import com.lorneren.bean.PayInfo;
import com.lorneren.bean.ProductInfo2;
import com.lorneren.open.ExError;
import com.lorneren.open.PayConfig;
import com.lorneren.util.StringUtils;

import java.util.List;
import java.util.Map;

public class PayDispatcher {

    public static void fetchProductInfos(final Context context, List<String> productIds, final ResultCallback<Map<String, ProductInfo2>> callback) {
        // The ids go out as one comma-joined string, e.g. ids a and b become "a,b".
        ApiRequest.requestProductInfos(context, StringUtils.join(",", productIds), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // An unchecked cast: the map's key and value types are not checked at runtime, so
                // a wrong value type only fails when a caller reads an entry.
                handleProductInfos((Map<String, ProductInfo2>) result);
            }

            public void handleProductInfos(Map<String, ProductInfo2> result) {
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(ExError error) {
                notifyError(context, error, callback);
            }
        });
    }

    public static void fetchPayInfo(final Context context, PayConfig config, final ResultCallback<PayInfo> callback) {
        ApiRequest.requestPayInfo(context, config, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handlePayInfo((PayInfo) result);
            }

            public void handlePayInfo(PayInfo result) {
                notifySuccess(result, callback);
            }

            @Override
            public void onFail(ExError error) {
                notifyError(context, error, callback);
            }
        });
    }

    private static <T> void notifySuccess(final T result, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }

        // Posting to the UI thread lets callers update views directly in onSuccess.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static <T> void notifyError(final Context context, final ExError error, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(error);
            }
        });
    }
}
