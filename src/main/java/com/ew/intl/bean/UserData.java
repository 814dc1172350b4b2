/*
 * The signed-in SDK user as the ew server's session reply describes it: user id, user name, the
 * session token, the server timestamp of the session and the server's sign over them. AppConfig
 * keeps the current one; AccountApi replaces it on every successful sign-in.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class UserData {

    private String userId;
    private String username;
    private String token;
    private long timestamp;
    private String sign;

    /**
     * Reads the session fields of a server reply. Missing fields stay null or 0.
     */
    public static UserData fromJson(JSONObject json) {
        UserData data = new UserData();
        data.userId = json.optString("userId", null);
        data.username = json.optString("userName", null);
        data.token = json.optString("token", null);
        data.timestamp = json.optLong("timestamp");
        data.sign = json.optString("sign", null);
        return data;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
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

    /**
     * The token and sign are left out so that logs never carry a usable session.
     */
    @Override
    public String toString() {
        return "{" +
                "\"userId\":\"" + userId + "\"" +
                ",\"username\":\"" + username + "\"" +
                ",\"timestamp\":" + timestamp +
                '}';
    }
}
