/*
 * Keeps a map from keys of the form date|openId|popId to a count, stored as one JSON object under
 * the "PopMsgRecord" preference, so popups already shown today can be left out. saveTodayRecord
 * reads the stored JSON, adds today's key with count 1 and writes it back. hasTodayRecord and
 * filterPopMsgList parse the same string and look up today's keys. clearOutDateRecords rewrites
 * the string and keeps only today's keys. The stored string is the only shared state, and each
 * static method reads it fresh through parse and writes it through toJsonString.
 */
package com.lorneren.bean;

import com.lorneren.core.SdkCore;
import com.lorneren.util.CommonUtils;
import com.lorneren.util.DateUtils;
import com.lorneren.util.LogUtils;
import com.lorneren.util.PrefsStore;
import com.lorneren.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台弹框信息流展示记录
 * <p>
 * 结构为Map，Key为{date}|{openId}|{popId}，其中date为展示弹窗的当天日期
 *
 * @noinspection DataFlowIssue
 */
public class PopupMsgRecord {

    private static final String TAG = LogUtils.makeLogTag("PopupMsgRecord");

    private final Map<String, Integer> records = new HashMap<>();

    /**
     * Returns the live map, not a copy; parse and clearOutDateRecords change the record through
     * it.
     */
    public Map<String, Integer> getRecords() {
        return records;
    }

    /**
     * Empty keys are dropped silently. An existing key's count is overwritten rather than
     * incremented, so saving the same popup twice in one day still leaves 1.
     */
    public void addRecord(String key, int count) {
        if (StringUtils.isNotEmpty(key)) {
            records.put(key, count);
        }
    }

    public boolean hasRecord(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        return records.containsKey(key);
    }

    @Override
    public String toString() {
        return "{\"records\":" + records + "}";
    }

    public String toJsonString() {
        // An empty map gives "" rather than "{}", so storing it leaves an empty string, which
        // parse turns into null.
        if (CommonUtils.isMapEmpty(records)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : records.entrySet()) {
                if (StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns null for an empty string or any parse error, so every caller must handle null; "{}"
     * gives an empty, non-null record.
     */
    public static PopupMsgRecord parse(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }

        try {
            PopupMsgRecord record = new PopupMsgRecord();
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> keys = jsonObject.keys();
            String key;
            int value;
            while (keys.hasNext()) {
                key = keys.next();
                // A value that cannot be read as an int becomes 1, the same count saveTodayRecord
                // writes.
                value = jsonObject.optInt(key, 1);

                record.getRecords().put(key, value);
            }
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 清除PrefsStore里非当天的标记
     */
    public static void clearOutDateRecords() {
        String recordsStr = PrefsStore.getString("PopMsgRecord");
        LogUtils.d(TAG, "clearOutDateRecords: records: " + recordsStr);

        if (StringUtils.isEmpty(recordsStr)) {
            return;
        }
        PopupMsgRecord popupMsgRecord = parse(recordsStr);
        if (popupMsgRecord == null) {
            return;
        }

        String today = DateUtils.getTodayDate();
        Map<String, Integer> newRecords = new HashMap<>();
        for (Map.Entry<String, Integer> entry : popupMsgRecord.getRecords().entrySet()) {
            // Keys begin with the date, so a prefix test keeps today's entries and drops any key
            // from an earlier day.
            if (entry.getKey().startsWith(today)) {
                newRecords.put(entry.getKey(), entry.getValue());
            }
        }
        popupMsgRecord.getRecords().clear();
        popupMsgRecord.getRecords().putAll(newRecords);

        // If no entry is from today, this stores "" in place of the old JSON.
        PrefsStore.putString("PopMsgRecord", popupMsgRecord.toJsonString());
        LogUtils.d(TAG, "clearOutDateRecords: remain: " + popupMsgRecord.toJsonString());
    }

    /**
     * openId is the middle part of the key. A null popId or empty openId writes
     * nothing.
     */
    public static void saveTodayRecord(String openId, Long popId) {
        LogUtils.d(TAG, "saveTodayRecord: openId: " + openId + ", popId: " + popId);
        if (StringUtils.isEmpty(openId) || popId == null) {
            return;
        }
        // A missing or unreadable stored string starts a new record, so a corrupt value is
        // replaced by one holding only today's key.
        PopupMsgRecord record = parse(PrefsStore.getString("PopMsgRecord"));
        if (record == null) {
            record = new PopupMsgRecord();
        }

        String recordKey = buildRecordKey(DateUtils.getTodayDate(), openId, popId);
        record.addRecord(recordKey, 1);

        PrefsStore.putString("PopMsgRecord", record.toJsonString());
        LogUtils.d(TAG, "saveTodayRecord: " + record.toJsonString());
    }

    /**
     * Rebuilds the key from the same parts saveTodayRecord uses, so it matches only for the same
     * openId and popId on the same day. Empty input, nothing stored or an unreadable string all
     * count as no record.
     */
    public static boolean hasTodayRecord(String openId, Long popId) {
        if (StringUtils.isEmpty(openId) || popId == null) {
            return false;
        }
        String recordsStr = PrefsStore.getString("PopMsgRecord");
        if (StringUtils.isEmpty(recordsStr)) {
            return false;
        }
        PopupMsgRecord popupMsgRecord = parse(recordsStr);
        if (popupMsgRecord == null) {
            return false;
        }
        String today = DateUtils.getTodayDate();
        String recordKey = buildRecordKey(today, openId, popId);

        return popupMsgRecord.getRecords().containsKey(recordKey);
    }

    /**
     * 过滤掉当天已经展示过的弹窗
     *
     * @param popupInfoList 待展示的弹窗消息
     * @return 当天没有展示过的弹窗消息
     */
    public static List<PopupInfo> filterPopMsgList(List<PopupInfo> popupInfoList) {
        List<PopupInfo> remainPopupInfoList = new ArrayList<>();
        if (CommonUtils.isNotEmpty(popupInfoList)) {
            String recordsStr = PrefsStore.getString("PopMsgRecord");
            PopupMsgRecord popupMsgRecord = parse(recordsStr);
            LogUtils.d(TAG, "filterPopMsgList: record: " + popupMsgRecord);
            // With no readable record, the caller's own list is returned, not a copy, and nothing
            // is filtered.
            if (popupMsgRecord == null) {
                return popupInfoList;
            }

            String today = DateUtils.getTodayDate();
            // This must equal the openId given to saveTodayRecord, or no popup is ever
            // filtered out.
            String openId = SdkCore.getInstance().getUserInfo().getOpenId();
            for (PopupInfo popupInfo : popupInfoList) {
                // For example, a stored key d|u|5 drops the popup with popId 5 for openId u on day
                // d.
                if (popupMsgRecord.hasRecord(buildRecordKey(today, openId, popupInfo.getPopId()))) {
                    continue;
                }
                remainPopupInfoList.add(popupInfo);
            }
        }
        LogUtils.d(TAG, "filterPopMsgList: " + remainPopupInfoList);
        return remainPopupInfoList;
    }

    private static String buildRecordKey(String yyyyMMdd, String openId, Long popId) {
        LogUtils.d(TAG, "getRecordKey: " + yyyyMMdd + "|" + openId + "|" + popId);
        return yyyyMMdd + '|' + openId + '|' + popId;
    }

}
