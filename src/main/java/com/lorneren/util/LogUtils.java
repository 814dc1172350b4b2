/*
 * Wraps android.util.Log with a common tag prefix and a debug switch. isLogEnabled reads the
 * manifest flag through MetaDataUtils and caches it. makeLogTag builds tags such as
 * SuperSDK-FileUtils from "FileUtils".
 */
package com.lorneren.util;

import android.util.Log;

import com.lorneren.manager.ThreadUtils;

import java.util.Locale;

/**
 * SDK 日志工具
 * <p>
 * v/d/i are written only when logging is enabled (meta-data SUPER_DEBUG); w/e are always written.
 * The Object... overloads format msg with String.format; a bad pattern prints msg unchanged.
 */
public class LogUtils {

    private static final String PREFIX = "SuperSDK-";
    /**
     * Stays null until the flag is read; it is a Boolean rather than a boolean so that "not read
     * yet" differs from false.
     */
    private static Boolean logEnabled;

    public static String makeLogTag(String str) {
        return PREFIX + str;
    }

    /**
     * Read once from the manifest, as soon as ThreadUtils holds the application context.
     */
    public static boolean isLogEnabled() {
        if (logEnabled == null) {
            if (ThreadUtils.getContext() == null) {
                // Nothing is cached before ThreadUtils has a context, so early calls stay silent
                // and a later call reads the flag again.
                return false;
            }
            logEnabled = MetaDataUtils.getBoolean(ThreadUtils.getContext(), "SUPER_DEBUG", false);
        }
        return logEnabled;
    }

    public static void v(String tag, String msg) {
        if (isLogEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (isLogEnabled()) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (isLogEnabled()) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String tag, String msg) {
        if (isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (isLogEnabled()) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Throwable ex) {
        Log.w(tag, msg, ex);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable ex) {
        Log.e(tag, msg, ex);
    }

    private static String format(String msg, Object... args) {
        // With no arguments, msg is passed on untouched, so a literal % in a plain message cannot
        // break it.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
