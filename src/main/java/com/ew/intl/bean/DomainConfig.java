/*
 * The ew server addresses: the CDN URL of the downloadable domain config and the base URL of the
 * account API (ending with a slash). The same JSON shape is used by the bundled asset, the CDN file
 * and the copy DomainManager saves. fromLocal marks a config read from the bundled asset; it is
 * not part of the JSON.
 */
package com.ew.intl.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainConfig {

    private String cdnUrl;
    private String apiUrl;
    private boolean fromLocal;

    /**
     * Returns null for empty text, text that is not a JSON object and a config without API URL.
     */
    public static DomainConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            DomainConfig config = new DomainConfig();
            config.cdnUrl = object.optString("cdnUrl", null);
            config.apiUrl = object.optString("apiUrl", null);
            return TextUtils.isEmpty(config.apiUrl) ? null : config;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("cdnUrl", cdnUrl).put("apiUrl", apiUrl).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    @Override
    public String toString() {
        return "{" +
                "\"cdnUrl\":\"" + cdnUrl + "\"" +
                ",\"apiUrl\":\"" + apiUrl + "\"" +
                ",\"fromLocal\":" + fromLocal +
                '}';
    }
}
