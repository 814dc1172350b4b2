/*
 * Looks resources up by name in the app's package, so SDK code needs no generated R class.
 * A missing string yields its name, so the gap shows on screen instead of crashing.
 */
package com.ew.intl.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * Resource id of name in type ("string", "layout", ...), or 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? name : context.getString(id);
    }

    /**
     * The string resource name with its format arguments filled in.
     */
    public static String getFormattedString(Context context, String name, Object... args) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? name : context.getString(id, args);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * Colour value (ARGB) of the colour resource name.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }
}
