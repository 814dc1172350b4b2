/*
 * Screen measures in density-independent pixels.
 */
package com.ew.intl.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Height of the current display in dp.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.round(dm.heightPixels / dm.density);
    }
}
