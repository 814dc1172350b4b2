/*
 * Logging of the ew SDK through android.util.Log. Messages with arguments are formatted with
 * String.format; a message that does not fit its arguments is logged as is, followed by them.
 */
package com.ew.intl.util;

import android.util.Log;

import java.util.Arrays;

public class LogUtil {
    private static final String PREFIX = "EW_";
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Tag for a class name: the SDK prefix, cut to the 23 characters older Android versions accept.
     */
    public static String makeLogTag(String name) {
        String tag = PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg + " " + Arrays.toString(args);
        }
    }
}
