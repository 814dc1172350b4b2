package com.lorneren.bean;

import org.json.JSONObject;

/**
 * 平台 APP 配置
 */
public class InitResult2 {

    private PopupData popupData;

    public static InitResult2 fromJson(JSONObject json) {
        InitResult2 result = new InitResult2();
        result.popupData = PopupData.fromJson(json.optJSONArray("popupGroups"));
        return result;
    }

    public PopupData getPopupData() {
        return popupData;
    }
}
