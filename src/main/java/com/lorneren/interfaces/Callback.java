/*
 * Generic callback that gives a value on success, or a code and a message on failure.
 */
package com.lorneren.interfaces;

/**
 * 通用结果回调
 */
public interface Callback<T> {

    void onSuccess(T t);

    void onFail(int code, String msg);
}
