package com.lorneren.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用上下文与主线程工具
 */
public class ThreadUtils {

    private static Context context;

    /**
     * Keeps the application context; SuperSDK calls this on its first onCreate.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The application context, or null before init.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
