package com.lorneren.channel.open;

import com.lorneren.manager.ThreadUtils;

/**
 * A facade over ThreadUtils for channel code, as ChannelLogUtils is over LogUtils.
 */
public class ChannelUtils {

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
