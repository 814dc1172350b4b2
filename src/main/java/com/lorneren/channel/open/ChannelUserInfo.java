package com.lorneren.channel.open;

/**
 * 渠道登录结果，SuperSDK 由它生成 UserInfo。Values are kept as the channel gives them.
 */
public class ChannelUserInfo {
    /**
     * 渠道用户ID
     */
    private final String openId;
    private final String token;
    private final long timestamp;
    private final String sign;
    private final String username;

    public ChannelUserInfo(String openId, String token, long timestamp, String sign, String username) {
        this.openId = openId;
        this.token = token;
        this.timestamp = timestamp;
        this.sign = sign;
        this.username = username;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // The token and sign are credentials and stay out of logs.
        return "ChannelUserInfo{openId='" + openId + "', username='" + username + "', timestamp=" + timestamp + '}';
    }
}
