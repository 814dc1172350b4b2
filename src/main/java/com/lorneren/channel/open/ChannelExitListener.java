/*
 * Single-method callback a channel uses to confirm that the game may exit.
 */
package com.lorneren.channel.open;

/**
 * 渠道退出回调
 */
public interface ChannelExitListener {

    void onExit();
}
