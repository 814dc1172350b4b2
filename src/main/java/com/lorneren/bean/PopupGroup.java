/*
 * Holds one popup group's messages keyed by popId, parsed from its popups array.
 */
package com.lorneren.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一组弹框，按弹框ID保存（保持服务端顺序）
 */
public class PopupGroup {

    private final Map<Long, PopupInfo> popupMap = new LinkedHashMap<>();

    public static PopupGroup fromJson(JSONObject json) {
        PopupGroup group = new PopupGroup();
        JSONArray popups = json.optJSONArray("popups");
        // Non-object entries are skipped, and a missing popId reads as 0. A repeated id keeps its
        // first position in the order, but the later message replaces the earlier one.
        for (int i = 0; popups != null && i < popups.length(); i++) {
            JSONObject item = popups.optJSONObject(i);
            if (item != null) {
                PopupInfo info = new PopupInfo(item.optLong("popId"), item.optString("title"),
                        item.optString("content"));
                group.popupMap.put(info.getPopId(), info);
            }
        }
        return group;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Long, PopupInfo> getPopupMap() {
        return popupMap;
    }
}
