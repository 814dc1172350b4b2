/*
 * Holds the platform app config parsed from the reply's data; its popup groups come from the
 * popupGroups array through PopupData.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * 平台 APP 配置
 */
public class AppConfig {

    private PopupData popupData;

    /**
     * A missing popupGroups array still gives a PopupData, with both groups null.
     */
    public static AppConfig fromJson(JSONObject json) {
        AppConfig result = new AppConfig();
        result.popupData = PopupData.fromJson(json.optJSONArray("popupGroups"));
        return result;
    }

    public PopupData getPopupData() {
        return popupData;
    }
}
