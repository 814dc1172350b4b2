/*
 * Result of an asynchronous SDK call: exactly one of the two methods is called. The thread is
 * the one the producer documents (AccountApi and the managers answer on the UI thread).
 */
package com.ew.intl.open;

public interface Callback<T> {

    void onSuccess(T data);

    void onError(ExError error);
}
