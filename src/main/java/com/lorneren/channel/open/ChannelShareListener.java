/*
 * Callback a channel uses to report that a share succeeded, was cancelled or failed.
 */
package com.lorneren.channel.open;

/**
 * 渠道分享回调
 */
public interface ChannelShareListener {

    void onSuccess();

    void onCancel();

    void onFail(String error);
}
