/*
 * The server's answer to setting an inheritance (account hand-over) code: the id to enter on the
 * new device together with the code, and the code as the server stored it.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class InheritanceResult {

    private String id;
    private String code;

    public static InheritanceResult fromJson(JSONObject json) {
        InheritanceResult result = new InheritanceResult();
        result.id = json.optString("id", null);
        result.code = json.optString("code", null);
        return result;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code is a credential, so only the id is printed.
     */
    @Override
    public String toString() {
        return "{\"id\":\"" + id + "\"}";
    }
}
