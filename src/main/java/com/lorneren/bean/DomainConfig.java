package com.lorneren.bean;

import com.lorneren.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名配置：CDN 配置文件地址与 SuperSDK 接口地址
 */
public class DomainConfig {

    private String cdnUrl;
    private String apiUrl;
    /**
     * True only for the copy read from the bundled asset; never saved.
     */
    private boolean fromLocal;

    /**
     * Null for empty text, text that is not a JSON object, or a config without an apiUrl.
     */
    public static DomainConfig parse(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(str);
            DomainConfig config = new DomainConfig();
            config.cdnUrl = json.optString("cdnUrl");
            config.apiUrl = json.optString("apiUrl");
            return StringUtils.isEmpty(config.apiUrl) ? null : config;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("cdnUrl", cdnUrl).put("apiUrl", apiUrl).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "DomainConfig{cdnUrl='" + cdnUrl + "', apiUrl='" + apiUrl + "', fromLocal=" + fromLocal + '}';
    }
}
