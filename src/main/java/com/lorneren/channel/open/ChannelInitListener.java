/*
 * Reports a channel's init outcome: a result on success, or an error message on failure.
 */
package com.lorneren.channel.open;

/**
 * 渠道初始化回调
 */
public interface ChannelInitListener {

    void onSuccess(ChannelInitResult result);

    void onFailed(String error);
}
