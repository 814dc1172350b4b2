/*
 * The account information the ew server returns for the signed-in user: user id, user name and the
 * bound e-mail address (empty when no platform account is bound).
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class AccountResult {

    private String userId;
    private String userName;
    private String email;

    public static AccountResult fromJson(JSONObject json) {
        AccountResult result = new AccountResult();
        result.userId = json.optString("userId", null);
        result.userName = json.optString("userName", null);
        result.email = json.optString("email");
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "{" +
                "\"userId\":\"" + userId + "\"" +
                ",\"userName\":\"" + userName + "\"" +
                ",\"email\":\"" + email + "\"" +
                '}';
    }
}
