/*
 * Static helpers that channel code calls to read JSON values and to convert between JSON and maps.
 * Each method forwards to JsonHelper without changing the arguments, so parsing and error handling
 * are whatever JsonHelper does. Only the overloads without a default choose one here.
 */
package com.lorneren.channel.open;

import com.lorneren.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelJsonUtils {
    /**
     * Without a default, getInt uses 0 for a missing key.
     */
    public static int getInt(JSONObject jsonObj, String key) {
        return getInt(jsonObj, key, 0);
    }

    public static int getInt(JSONObject jsonObj, String key, int defVal) {
        return JsonHelper.getInt(jsonObj, key, defVal);
    }

    /**
     * No default is passed here, so the fallback for a missing key is JsonHelper's own.
     */
    public static long getLong(JSONObject jsonObj, String key) {
        return JsonHelper.getLong(jsonObj, key);
    }

    public static String getString(JSONObject jsonObj, String key) {
        // Without a default, getString uses null for a missing key.
        return getString(jsonObj, key, null);
    }

    public static String getString(JSONObject jsonObj, String key, String defVal) {
        return JsonHelper.getString(jsonObj, key, defVal);
    }

    /**
     * Takes raw JSON text rather than a parsed JSONObject; parsing is left to JsonHelper.
     */
    public static String getString(String json, String key) {
        return JsonHelper.getString(json, key);
    }

    public static String getString(String json, String key, String defVal) {
        return JsonHelper.getString(json, key, defVal);
    }

    public static float getFloat(JSONObject jsonObj, String key) {
        return JsonHelper.getFloat(jsonObj, key);
    }

    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        return JsonHelper.getJsonArray(jsonObj, key);
    }

    public static String mapToJsonStr(Map<String, String> params) {
        return JsonHelper.mapToJsonStr(params);
    }

    public static HashMap<String, String> toHashMap(String result) {
        return JsonHelper.toHashMap(result);
    }

    public static void JsonToHashMap(JSONObject jsonObject, Map<String, Object> map) {
        JsonHelper.JsonToHashMap(jsonObject, map);
    }

    /**
     * parentKeys is forwarded unchanged as varargs; passing none sends an empty array.
     */
    public static void JsonToHashMap(JSONArray jsonArray, List<Map<String, Object>> data, String... parentKeys) {
        JsonHelper.JsonToHashMap(jsonArray, data, parentKeys);
    }

    public static void JsonToHashMap(String parent, Object value, Map<String, Object> map) {
        JsonHelper.JsonToHashMap(parent, value, map);
    }
}
