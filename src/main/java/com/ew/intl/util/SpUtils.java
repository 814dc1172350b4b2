/*
 * Key-value settings of the ew SDK, kept in its own SharedPreferences file "ew_sdk" of the
 * application context that ActivityHelper holds.
 */
package com.ew.intl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ew.intl.helper.ActivityHelper;

public class SpUtils {
    private static final String FILE_NAME = "ew_sdk";

    private static SharedPreferences prefs() {
        return ActivityHelper.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved value, or null when the key is not set.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
