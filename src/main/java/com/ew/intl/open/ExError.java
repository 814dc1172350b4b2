/*
 * An SDK error: a numeric code and the text shown to the user. createError fills the localized
 * text of the code itself, so callers may show getMsg() directly.
 */
package com.ew.intl.open;

import com.ew.intl.api.ErrorMessages;
import com.ew.intl.helper.ActivityHelper;

public class ExError {
    private final int code;
    private String msg;

    public ExError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Error with the localized message of the code.
     */
    public static ExError createError(int code) {
        return new ExError(code, ErrorMessages.getMessage(ActivityHelper.getContext(), code));
    }

    /**
     * Error with the localized message of the code, formatted with one argument (e.g. a product id).
     */
    public static ExError createError(int code, String arg) {
        return new ExError(code, ErrorMessages.getMessage(ActivityHelper.getContext(), code, arg));
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ExError{code=" + code + ", msg='" + msg + "'}";
    }
}
