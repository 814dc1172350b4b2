/*
 * Lenient number parsing of config values.
 */
package com.ew.intl.util;

public class NumberUtils {

    /**
     * The int value of the text, or 0 when it is null or not a number.
     */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
