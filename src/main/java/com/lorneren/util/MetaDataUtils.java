/*
 * Every getter goes through get, which looks the key up in the application's manifest meta-data.
 * get gives null for a null context, an unknown package or no meta-data. Each typed getter then
 * converts the value or falls back to its default.
 */
package com.lorneren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 的 application meta-data。Numeric-looking values arrive as Integer/Float,
 * so every getter also accepts the other types through their text.
 */
public class MetaDataUtils {

    private static Object get(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getInt(Context context, String key, int defVal) {
        Object value = get(context, key);
        // A Float 3.7 gives 3 through intValue, the text " 12 " is trimmed to 12, and text that is
        // not an integer gives defVal.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defVal : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    /**
     * A missing key gives null.
     */
    public static String getString(Context context, String key) {
        Object value = get(context, key);
        return value == null ? null : value.toString();
    }

    public static boolean getBoolean(Context context, String key, boolean defVal) {
        Object value = get(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text gives true only for "true" in any letter case; any other text, even "1" or "yes",
        // gives false, not defVal.
        return value == null ? defVal : Boolean.parseBoolean(value.toString().trim());
    }
}
