/*
 * One-way answer of a call that cannot fail, or that carries success or failure in its value.
 */
package com.ew.intl.open;

public interface SimpleCallback<T> {

    void callback(T data);
}
