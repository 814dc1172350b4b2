/*
 * The result of a platform (e-mail) account screen: sign-in, register or bind. It travels back to
 * the caller as an Intent extra, so it is Serializable (and only that, or putExtra would be
 * ambiguous). The fields are the ones of the server's session reply.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

import java.io.Serializable;

public class PlatUserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String token;
    private long timestamp;
    private String sign;

    /**
     * Reads the session fields of a server reply. Missing fields stay null or 0.
     */
    public static PlatUserData fromJson(JSONObject json) {
        PlatUserData data = new PlatUserData();
        data.userId = json.optString("userId", null);
        data.userName = json.optString("userName", null);
        data.token = json.optString("token", null);
        data.timestamp = json.optLong("timestamp");
        data.sign = json.optString("sign", null);
        return data;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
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
     * Like UserData, the token and sign are not printed.
     */
    @Override
    public String toString() {
        return "{" +
                "\"userId\":\"" + userId + "\"" +
                ",\"userName\":\"" + userName + "\"" +
                ",\"timestamp\":" + timestamp +
                '}';
    }
}
