package com.lorneren.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 读取工具。A null object, a missing key or a JSON null gives the default value.
 */
public class JsonHelper {

    public static int getInt(JSONObject jsonObj, String key, int defVal) {
        return jsonObj == null ? defVal : jsonObj.optInt(key, defVal);
    }

    public static long getLong(JSONObject jsonObj, String key) {
        return jsonObj == null ? 0L : jsonObj.optLong(key, 0L);
    }

    public static String getString(JSONObject jsonObj, String key, String defVal) {
        if (jsonObj == null || key == null || jsonObj.isNull(key)) {
            return defVal;
        }
        return jsonObj.optString(key, defVal);
    }

    public static String getString(String json, String key) {
        return getString(json, key, null);
    }

    /**
     * Text that is not a JSON object gives defVal.
     */
    public static String getString(String json, String key, String defVal) {
        try {
            return getString(new JSONObject(json), key, defVal);
        } catch (Exception e) {
            return defVal;
        }
    }

    public static float getFloat(JSONObject jsonObj, String key) {
        return jsonObj == null ? 0f : (float) jsonObj.optDouble(key, 0d);
    }

    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        return jsonObj == null ? null : jsonObj.optJSONArray(key);
    }

    /**
     * A null map gives "{}".
     */
    public static String mapToJsonStr(Map<String, String> params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    /**
     * Top-level values as text; empty or invalid text gives an empty map.
     */
    public static HashMap<String, String> toHashMap(String result) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, getString(jsonObject, key, null));
            }
        } catch (Exception e) {
            // 非JSON文本，返回空Map
        }
        return map;
    }

    /**
     * Nested objects become nested maps, arrays become lists of maps, JSON null becomes null.
     */
    public static void JsonToHashMap(JSONObject jsonObject, Map<String, Object> map) {
        if (jsonObject == null || map == null) {
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonToHashMap(key, jsonObject.opt(key), map);
        }
    }

    /**
     * Each element becomes one map; an element that is not an object is put under the last parent
     * key (or "value" when none is given).
     */
    public static void JsonToHashMap(JSONArray jsonArray, List<Map<String, Object>> data, String... parentKeys) {
        if (jsonArray == null || data == null) {
            return;
        }
        String key = parentKeys == null || parentKeys.length == 0 ? "value" : parentKeys[parentKeys.length - 1];
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.opt(i);
            Map<String, Object> item = new HashMap<>();
            if (value instanceof JSONObject) {
                JsonToHashMap((JSONObject) value, item);
            } else {
                JsonToHashMap(key, value, item);
            }
            data.add(item);
        }
    }

    public static void JsonToHashMap(String parent, Object value, Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> child = new HashMap<>();
            JsonToHashMap((JSONObject) value, child);
            map.put(parent, child);
        } else if (value instanceof JSONArray) {
            List<Map<String, Object>> list = new ArrayList<>();
            JsonToHashMap((JSONArray) value, list, parent);
            map.put(parent, list);
        } else {
            map.put(parent, value == JSONObject.NULL ? null : value);
        }
    }
}
