package com.lorneren.bean;

import com.lorneren.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告显示记录：日期（yyyyMMdd）与当天已显示次数
 */
public class NoticeRecord {

    private String date;
    private int count;

    /**
     * Never null: empty or unreadable text gives an empty record (no date, count 0).
     */
    public static NoticeRecord parse(String str) {
        NoticeRecord record = new NoticeRecord();
        if (StringUtils.isEmpty(str)) {
            return record;
        }
        try {
            JSONObject json = new JSONObject(str);
            record.date = json.optString("date", null);
            record.count = json.optInt("count");
        } catch (JSONException e) {
            // 没有记录
        }
        return record;
    }

    public boolean isSameDate(String yyyyMMdd) {
        return date != null && date.equals(yyyyMMdd);
    }

    public int getCount() {
        return count;
    }

    /**
     * One more show on that date; a new date restarts the count at 1.
     */
    public void update(String yyyyMMdd) {
        if (isSameDate(yyyyMMdd)) {
            count++;
        } else {
            date = yyyyMMdd;
            count = 1;
        }
    }

    public String toJsonStr() {
        try {
            return new JSONObject().put("date", date).put("count", count).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return toJsonStr();
    }
}
