/*
 * Creates optional components by class name, so the SDK runs without them.
 */
package com.ew.intl.util.reflect;

public class ReflectUtils {

    /**
     * A new instance (public no-arg constructor) of className as type, or null when the class is
     * missing, is not a type, or cannot be created.
     */
    public static <T> T newInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                return null;
            }
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
