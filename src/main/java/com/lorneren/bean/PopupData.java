/*
 * Splits the popupGroups array by type into the login group and the pay group; PopupGroup parses
 * each group's popups.
 */
package com.lorneren.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹框信息流：登录后（type 1）与支付前（type 2）两组
 */
public class PopupData {

    private PopupGroup loginPopupGroup;
    private PopupGroup payPopupGroup;

    /**
     * Groups of any other type are ignored; a missing group stays null.
     */
    public static PopupData fromJson(JSONArray groups) {
        PopupData data = new PopupData();
        // An entry that is not an object gets type 0 and is skipped. If a type appears twice, the
        // later group replaces the earlier one.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            int type = group == null ? 0 : group.optInt("type");
            if (type == 1) {
                data.loginPopupGroup = PopupGroup.fromJson(group);
            } else if (type == 2) {
                data.payPopupGroup = PopupGroup.fromJson(group);
            }
        }
        return data;
    }

    public PopupGroup getLoginPopupGroup() {
        return loginPopupGroup;
    }

    public PopupGroup getPayPopupGroup() {
        return payPopupGroup;
    }
}
