/*
 * Installs a singleton as the process's default uncaught-exception handler. It logs each crash and
 * then hands it to the handler that was installed before it.
 */
package com.lorneren.manager;

import android.content.Context;
import android.util.Log;

import com.lorneren.util.LogUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogUtils.makeLogTag("CrashHandler");

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "onAppCreate");
        // Keeps the application context, so the static singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash:\n", ex);
        // Passes the crash on after logging, so whatever handler init replaced still runs.
        defaultHandler.uncaughtException(thread, ex);
    }


}
