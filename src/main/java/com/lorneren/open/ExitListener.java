/*
 * Callback that SuperSDK.doExit fires when the channel reports exit.
 */
package com.lorneren.open;

/**
 * 退出游戏回调
 */
public interface ExitListener {

    void onExit();
}
