package com.lorneren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorneren.manager.ThreadUtils;

/**
 * SDK 本地存储，SharedPreferences 文件 "super_sdk"（与 ew 的 "ew_sdk" 分开，避免同名 key 互相覆盖）
 */
public class PrefsStore {

    private static final String FILE_NAME = "super_sdk";
    private static Context context;

    /**
     * Keeps the application context. Before init, ThreadUtils' context is used.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        Context ctx = context != null ? context : ThreadUtils.getContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives null.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defVal) {
        return prefs().getString(key, defVal);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
