/*
 * Callback a channel uses to report that a payment succeeded, was cancelled or failed.
 */
package com.lorneren.channel.open;

/**
 * 渠道支付回调
 */
public interface ChannelPayListener {

    void onSuccess(ChannelPayResult result);

    void onCancel();

    void onFail(String error);
}
