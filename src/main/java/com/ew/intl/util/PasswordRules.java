/*
 * Rules for passwords: 6-20 characters of letters, digits and common symbols, with at least one
 * letter and one digit. Hand-over codes use only the letter and digit checks.
 */
package com.ew.intl.util;

import java.util.regex.Pattern;

public class PasswordRules {
    private static final Pattern PSW_CHARS = Pattern.compile("[A-Za-z0-9!-/:-@\\[-`{-~]{6,20}");

    public static boolean hasLetter(String s) {
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasDigit(String s) {
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                return true;
            }
        }
        return false;
    }

    /**
     * 6-20 characters, each an ASCII letter, digit or printable symbol (no spaces).
     */
    public static boolean isValidPswChars(String s) {
        return s != null && PSW_CHARS.matcher(s).matches();
    }

    /**
     * At least one letter and one digit.
     */
    public static boolean isValidPswPattern(String s) {
        return hasLetter(s) && hasDigit(s);
    }
}
