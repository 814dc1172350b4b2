/*
 * The init data the ew server sends for this app. Its content is the key that encrypts the saved
 * account list and the purchase record files.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class InitData {

    private String content;

    public static InitData fromJson(JSONObject json) {
        InitData data = new InitData();
        data.content = json.optString("content", null);
        return data;
    }

    public String getContent() {
        return content;
    }

    /**
     * The key itself is never printed, only whether there is one.
     */
    @Override
    public String toString() {
        return "{\"hasContent\":" + (content != null && !content.isEmpty()) + "}";
    }
}
