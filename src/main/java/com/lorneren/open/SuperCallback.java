/*
 * Callback that gives a value on success or a message string on failure.
 */
package com.lorneren.open;

/**
 * 成功/失败回调
 */
public interface SuperCallback<T> {

    void onSuccess(T data);

    void onFail(String error);
}
