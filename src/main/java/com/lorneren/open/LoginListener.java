/*
 * Game-facing login callback. SuperSDK feeds it from the channel's results after converting them
 * to UserInfo.
 */
package com.lorneren.open;

/**
 * 登录回调
 */
public interface LoginListener {

    void onSuccess(UserInfo userInfo);

    void onFailed(String error);

    void onCancel();

    void onSwitchAccount();

    void onSwitchAccountSuccess(UserInfo userInfo);
}
