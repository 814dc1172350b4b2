/*
 * Holds the settings passed to IChannel.doInit: merchant and package ids, app credentials, an
 * extra string and a debug flag. Every field starts null except debug, which starts false, and is
 * filled in by setters in any order.
 */
package com.lorneren.channel.open;

/**
 * 渠道初始化配置类
 */
public class ChannelInitConfig {
    /**
     * 商户号
     */
    private String merId;

    /**
     * 渠道包标识ID
     */
    private String packetId;
    /**
     * 渠道额外参数
     */
    private String extra;
    /**
     * 是否是debug测试包
     */
    private boolean debug = false;

    /**
     * appId and appKey have no other use in this class; they are only read through their getters
     * and printed by toString.
     */
    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        // Lists every field, appKey included; LoggingChannel.doInit concatenates this into its
        // debug log line.
        return "ChannelInitConfig{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", merId='" + merId + '\'' +
                ", packetId='" + packetId + '\'' +
                ", extra='" + extra + '\'' +
                ", debug=" + debug +
                '}';
    }
}
