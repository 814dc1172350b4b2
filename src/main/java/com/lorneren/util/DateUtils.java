/*
 * Gives today as year, month and day digits; Locale.US keeps them ASCII under any device language.
 */
package com.lorneren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当天日期，格式 yyyyMMdd（本地时区）
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
