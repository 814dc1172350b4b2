/*
 * Keeps one account's uid, username, token and secret as strings. It can be built empty and filled
 * through the setters, or filled at once through the four-argument constructor. Callers must keep
 * the constructor's argument order of uid, username, token, secret, because all four parameters
 * have the same type and a swap will not be flagged.
 */
package com.ew.intl.bean;

public class AccountInfo2 {

    private String uid;
    private String username;
    private String token;
    private String secret;

    public AccountInfo2() {
    }

    public AccountInfo2(String uid, String username, String token, String secret) {
        this.uid = uid;
        this.username = username;
        this.token = token;
        this.secret = secret;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Each value is quoted, so a missing one prints as quoted null text.
     */
    @Override
    public String toString() {
        return "{" +
                "\"uid\":\"" + uid + "\"" +
                ",\"username\":\"" + username + "\"" +
                ",\"token\":\"" + token + "\"" +
                ",\"secret\":\"" + secret + "\"" +
                '}';
    }
}
