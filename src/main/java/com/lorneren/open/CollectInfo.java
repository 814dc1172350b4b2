/*
 * Mutable event record that SuperSDK.doCollectInfo hands to the channel unchanged. It holds an
 * event type code, the role state as GameInfo, and free extra text.
 */
package com.lorneren.open;

/**
 * 数据收集事件。eventType: 0 创建角色, 1 进入游戏, 2 升级, 3 退出游戏, 101 完成新手, 108 其它事件.
 */
public class CollectInfo {

    /**
     * An unset value reads as 0, the same code as role creation, so callers must always set it.
     */
    private int eventType;
    private GameInfo gameInfo;
    /**
     * Free text with no format checked here. It stays null until set.
     */
    private String extra;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CollectInfo{" +
                "eventType=" + eventType +
                ", gameInfo=" + gameInfo +
                ", extra='" + extra + '\'' +
                '}';
    }
}
