/*
 * Callback telling whether the player agreed to the first-entry agreement or refused it.
 */
package com.lorneren.open;

/**
 * 首次进入游戏协议回调
 */
public interface AgreementListener {

    void onAgree();

    void onDisagree();
}
