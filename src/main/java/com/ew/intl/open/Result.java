/*
 * Outcome of a job that reports to the user: a value, a code, success, and the title and message
 * that were (or may be) shown.
 */
package com.ew.intl.open;

public class Result<T> {
    private final T data;
    private final int code;
    private final boolean success;
    private final String title;
    private final String message;

    public Result(T data, int code, boolean success, String title, String message) {
        this.data = data;
        this.code = code;
        this.success = success;
        this.title = title;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{data=" + data + ", code=" + code + ", success=" + success + ", title='" + title
                + "', message='" + message + "'}";
    }
}
