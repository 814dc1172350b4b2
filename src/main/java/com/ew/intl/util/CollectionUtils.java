/*
 * Null-safe collection checks.
 */
package com.ew.intl.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    /**
     * The element at index, or def when the list is null or too short.
     */
    public static <T> T get(List<T> list, int index, T def) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : def;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
