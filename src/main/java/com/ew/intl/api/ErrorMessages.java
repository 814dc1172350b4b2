/*
 * User texts of the SDK error codes. The text of code -N is the string resource "ew_error_N"
 * (formatted with the given arguments); a code without a text gets "ew_error_unknown" with the code.
 */
package com.ew.intl.api;

import android.content.Context;

import com.ew.intl.open.ExError;
import com.ew.intl.util.ResourceUtils;

public class ErrorMessages {

    public static String getMessage(Context context, int code, Object... args) {
        if (null == context) {
            return "Error (" + code + ")";
        }
        String name = "ew_error_" + Math.abs(code);
        if (0 == ResourceUtils.getIdentifier(context, name, "string")) {
            return ResourceUtils.getFormattedString(context, "ew_error_unknown", String.valueOf(code));
        }
        return ResourceUtils.getFormattedString(context, name, args);
    }

    /**
     * 校验失败、消耗失败、已拥有商品: the user paid (or owns the item) but did not get it, so the
     * error dialog offers customer service.
     */
    public static boolean shouldShowCustomerService(ExError error) {
        if (null == error) {
            return false;
        }
        switch (error.getCode()) {
            case -3005:
            case -3007:
            case -3008:
            case -200006:
                return true;
            default:
                return false;
        }
    }
}
