/*
 * Static helpers shared by the ew SDK: the application context (set once by init), posting to the
 * UI thread, activity checks and starts, the store flavour switch (manifest meta-data EW_ONE_STORE)
 * and copying to the clipboard.
 */
package com.ew.intl.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ActivityHelper {

    private static volatile Context appContext;

    /**
     * Keeps the application context of the given one.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Null before init.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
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

    /**
     * True in the ONE store build; this is read from the manifest on every call.
     */
    public static boolean isOneStore() {
        return Boolean.parseBoolean(getMetaData(appContext, "EW_ONE_STORE"));
    }

    /**
     * The application meta-data value as text, or null when absent (numbers and booleans in the
     * manifest arrive as Integer/Boolean and are turned into text).
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, new Intent(context, clazz));
    }

    /**
     * A context that is not an Activity starts the screen in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to the given activity's onActivityResult.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the toast only when a text is given.
     */
    public static void copyToClipboard(Context context, String text, String successToast) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText("ew", text));
        if (!TextUtils.isEmpty(successToast)) {
            Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show();
        }
    }
}
