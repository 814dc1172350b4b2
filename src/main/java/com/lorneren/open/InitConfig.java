package com.lorneren.open;

/**
 * 初始化参数，取自 meta-data app_id、sign_key、packet_id。The sign key signs every SuperSDK
 * server request and is the channel's app key.
 */
public class InitConfig {
    private final String appId;
    private final String signKey;
    private final String packetId;

    public InitConfig(String appId, String signKey, String packetId) {
        this.appId = appId;
        this.signKey = signKey;
        this.packetId = packetId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getPacketId() {
        return packetId;
    }

    @Override
    public String toString() {
        // The sign key is a secret and stays out of logs.
        return "InitConfig{appId='" + appId + "', packetId='" + packetId + "'}";
    }
}
