/*
 * Holds one logged-in user's fields as plain get/set pairs with no checks, so each String field
 * stays null, and timestamp and age stay 0, until its setter runs.
 */
package com.lorneren.open;

/**
 * 登录用户信息，原样取自渠道的登录结果。openId is the channel's user id.
 */
public class UserInfo {
    private String openId;
    private String token;
    /**
     * Stored exactly as the setter receives it; nothing here converts it or fixes its unit.
     */
    private long timestamp;
    private String sign;
    private String extra;
    private String username;
    /**
     * 0 when the channel does not tell the age.
     */
    private int age;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Null fields are printed as the text null, e.g. an unset username shows as username='null'.
     */
    @Override
    public String toString() {
        // The token and sign are credentials and stay out of logs.
        return "UserInfo{openId='" + openId + "', username='" + username + "', timestamp=" + timestamp + '}';
    }
}
