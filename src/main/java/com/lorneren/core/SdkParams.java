package com.lorneren.core;

/**
 * SDK 参数：app id、签名 key、渠道包标识取自 InitConfig（doInit 之前为 null），debug 与渠道额外参数取自
 * meta-data SUPER_DEBUG / SUPER_CHANNEL_EXTRA。
 */
public class SdkParams {
    private final String appId;
    private final String signKey;
    private final String packetId;
    private final boolean debug;
    private final String channelExtra;

    SdkParams(String appId, String signKey, String packetId, boolean debug, String channelExtra) {
        this.appId = appId;
        this.signKey = signKey;
        this.packetId = packetId;
        this.debug = debug;
        this.channelExtra = channelExtra;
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

    public boolean isDebug() {
        return debug;
    }

    public String getChannelExtra() {
        return channelExtra;
    }

    @Override
    public String toString() {
        // The sign key is a secret and stays out of logs.
        return "SdkParams{appId='" + appId + "', packetId='" + packetId + "', debug=" + debug
                + ", channelExtra='" + channelExtra + "'}";
    }
}
