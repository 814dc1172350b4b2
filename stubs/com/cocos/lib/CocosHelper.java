/*
 * Stand-in for Cocos Creator's helper (com.cocos.lib.CocosHelper). The engine's game thread is not
 * part of this app; the main looper plays its part, so statements run in the order they were handed
 * over.
 */
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
