/*
 * Callback that ends SuperSDK initialisation and reports any failure as a plain message.
 */
package com.lorneren.open;

/**
 * 初始化回调
 */
public interface InitListener {

    void onSuccess(InitResult initResult);

    void onFailed(String error);
}
