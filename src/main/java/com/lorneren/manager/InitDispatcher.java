/*
 * Wraps two API requests, app config and init data, and delivers each outcome to the caller's
 * typed callback on the UI thread. The raw ResultCallback given to ApiRequest casts the result to
 * the expected type, then notifySuccess or notifyError posts it. A null callback means the outcome
 * is dropped.
 */
package com.lorneren.manager;

import android.content.Context;

import com.lorneren.api.ApiRequest;
import com.lorneren.api.ResultCallback;
import com.lorneren.bean.AppConfig;
import com.lorneren.bean.InitData;
import com.lorneren.open.ExError;

/**
 * 初始化调度器
 *
 */
public class InitDispatcher {


    /**
     * 获取平台APP配置
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    static void fetchAppConfig(final Context context, final ResultCallback<AppConfig> callback) {
        ApiRequest.requestAppConfig(context, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // If the result is not an AppConfig, this cast throws ClassCastException on the
                // thread that calls onSuccess.
                handleAppConfig((AppConfig) result);
            }

            public void handleAppConfig(AppConfig result) {
                notifySuccess(result, callback);

            }

            @Override
            public void onFail(ExError error) {
                notifyError(context, error, callback);
            }
        });
    }

    /**
     * 调用初始化接口
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    static void fetchInitData(final Context context, final ResultCallback<InitData> callback) {
        ApiRequest.requestInitData(context, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Same cast rule as the app config path, with InitData as the expected type.
                handleInitData((InitData) result);
            }

            public void handleInitData(InitData result) {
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

        // Posting to the UI thread lets callers touch views in onSuccess, whichever thread the
        // request finished on.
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
