/*
 * Callback a channel uses to report login results and account-switch events to SuperSDK.
 */
package com.lorneren.channel.open;

/**
 * 渠道登录回调
 */
public interface ChannelLoginListener {

    void onSuccess(ChannelUserInfo userInfo);

    void onCancel();

    void onFailed(String error);

    void onSwitchAccount();

    void onSwitchAccountSuccess(ChannelUserInfo userInfo);
}
