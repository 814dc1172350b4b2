package com.lorneren.util;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The separator comes first; a null list gives "", e.g. join(",", ["a","b"]) gives "a,b".
     */
    public static String join(String separator, List<String> list) {
        return list == null ? "" : TextUtils.join(separator, list);
    }
}
