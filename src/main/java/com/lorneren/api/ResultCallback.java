/*
 * Receives either the parsed result of one ApiRequest call or an ExError with its code and
 * message.
 */
package com.lorneren.api;

import com.lorneren.open.ExError;

/**
 * SuperSDK 接口结果回调（在请求线程上回调）
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(ExError error);
}
