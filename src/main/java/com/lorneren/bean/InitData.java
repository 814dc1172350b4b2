/*
 * Holds the notice settings from the init reply. The switch, title, content and daily show limit
 * are read once in fromJson and exposed only through getters.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * SuperSDK 初始化数据（公告）
 */
public class InitData {

    /**
     * 公告开关，0 为关闭
     */
    private int noticeSwitch;
    private String noticeTitle;
    private String noticeContent;
    /**
     * 每天最多显示次数
     */
    private int noticeShowCount;

    /**
     * A missing field reads as 0 or "", so a reply without noticeSwitch leaves the notice off.
     */
    public static InitData fromJson(JSONObject json) {
        InitData data = new InitData();
        data.noticeSwitch = json.optInt("noticeSwitch");
        data.noticeTitle = json.optString("noticeTitle");
        data.noticeContent = json.optString("noticeContent");
        data.noticeShowCount = json.optInt("noticeShowCount");
        return data;
    }

    public int getNoticeSwitch() {
        return noticeSwitch;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public int getNoticeShowCount() {
        return noticeShowCount;
    }

    @Override
    public String toString() {
        // The notice content is left out of the log text.
        return "InitData{noticeSwitch=" + noticeSwitch + ", noticeTitle='" + noticeTitle
                + "', noticeShowCount=" + noticeShowCount + '}';
    }
}
