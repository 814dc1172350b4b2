/*
 * Null-tolerant emptiness checks: a null map or list counts as empty, so callers need no separate
 * null test.
 */
package com.lorneren.util;

import java.util.List;
import java.util.Map;

public class CommonUtils {

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
