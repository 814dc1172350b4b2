/*
 * Single-method callback with no separate failure path. preCZ, for example, reports a refusal as a
 * nonzero code.
 */
package com.lorneren.open;

/**
 * 单一结果回调
 */
public interface SimpleCallback<T> {

    void callback(T data);
}
