/*
 * Wraps two AccountApi requests, account info and init data, so the caller's callback always runs
 * on the UI thread through ActivityHelper.runOnUiThread. Results and errors are passed on
 * unchanged, and a null callback means the outcome is dropped.
 */
package com.ew.intl.manager;

import android.content.Context;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.AccountResult;
import com.ew.intl.bean.InitData;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;

public class UiCallbacks {

    /**
     * The inner handleAccount step only forwards the result; onSuccess and onError both end in a
     * UI-thread post.
     */
    public static void fetchAccountInfo(final Context context, final Callback<AccountResult> callback) {
        AccountApi.getAccountResult(context, new Callback<AccountResult>() {
            @Override
            public void onSuccess(AccountResult accountInfo) {
                handleAccount(accountInfo);
            }

            public void handleAccount(AccountResult accountInfo) {
                notifySuccess(accountInfo, callback);
            }

            @Override
            public void onError(ExError error) {
                notifyError(context, error, callback);
            }
        });
    }

    /**
     * Same pattern as fetchAccountInfo, for the InitData request.
     */
    public static void fetchInitData(final Context context, final Callback<InitData> callback) {
        AccountApi.getInitData(context, new Callback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                handleInitData(data);
            }

            public void handleInitData(InitData data) {
                notifySuccess(data, callback);
            }

            @Override
            public void onError(ExError error) {
                notifyError(context, error, callback);
            }
        });
    }

    /**
     * With a null callback nothing is posted; otherwise the result is handed over as is on the UI
     * thread.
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
     * The ExError from AccountApi is passed through unchanged on the UI thread.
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
}
