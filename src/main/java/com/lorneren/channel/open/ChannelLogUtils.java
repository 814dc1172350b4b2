/*
 * Static logging helpers for channel code: each level has plain, format-argument and, for w and e,
 * throwable overloads. Each method forwards unchanged to LogUtils, so filtering and formatting
 * follow it, and isLogEnable reports LogUtils.isLogEnabled.
 */
package com.lorneren.channel.open;

import com.lorneren.util.LogUtils;

public class ChannelLogUtils {

    /**
     * LoggingChannel builds its TAG once with this method at class load.
     */
    public static String makeLogTag(String str) {
        return LogUtils.makeLogTag(str);
    }

    public static boolean isLogEnable() {
        return LogUtils.isLogEnabled();
    }

    public static void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void v(String tag, String msg, Object... args) {
        LogUtils.v(tag, msg, args);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        LogUtils.d(tag, msg, args);
    }


    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        LogUtils.i(tag, msg, args);
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        LogUtils.w(tag, msg, args);
    }

    public static void w(String tag, String msg, Throwable ex) {
        LogUtils.w(tag, msg, ex);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        LogUtils.e(tag, msg, args);
    }

    public static void e(String tag, String msg, Throwable ex) {
        LogUtils.e(tag, msg, ex);
    }
}
