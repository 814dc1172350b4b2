/*
 * Game-facing payment callback, fed by SuperSDK from the server step, preCZ and the channel.
 */
package com.lorneren.open;

/**
 * 支付回调
 */
public interface PayListener {

    void onSuccess(PayResult payResult);

    void onCancel();

    void onFail(String error);
}
