/*
 * Drops repeated taps: a click within 500 ms of the last accepted one counts as a double tap.
 * Uses the system's monotonic clock.
 */
package com.ew.intl.util;

import android.os.SystemClock;

public class ClickGuard {
    private static final long INTERVAL_MS = 500;
    private static long lastClickTime = -1;

    /**
     * True when the caller should ignore this click.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
