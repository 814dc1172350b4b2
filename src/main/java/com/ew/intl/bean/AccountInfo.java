/*
 * One entry of the saved-account list kept by AccountDatabase: the account's open id (the ew user
 * id) and its user name. toJson and fromJson give the form stored in the encrypted file.
 */
package com.ew.intl.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

    private final String openId;
    private final String userName;

    public AccountInfo(String openId, String userName) {
        this.openId = openId;
        this.userName = userName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns null only if the JSON library refuses a value.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("openId", openId).put("userName", userName);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Rejects (returns null for) a null object and an entry without open id, because
     * AccountDatabase compares open ids without a null check.
     */
    public static AccountInfo fromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("openId"))) {
            return null;
        }
        return new AccountInfo(json.optString("openId"), json.optString("userName", null));
    }

    @Override
    public String toString() {
        return "{" +
                "\"openId\":\"" + openId + "\"" +
                ",\"userName\":\"" + userName + "\"" +
                '}';
    }
}
