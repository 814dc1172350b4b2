/*
 * Callback reporting whether an account bind succeeded or failed, with no detail given.
 */
package com.lorneren.open;

/**
 * 账号绑定回调
 */
public interface BindListener {

    void onSuccess();

    void onFail();
}
