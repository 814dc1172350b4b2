/*
 * Storage checks. The SDK keeps its files in app-private storage, which needs no permission.
 */
package com.ew.intl.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * True when the app's private files directory exists (or can be made) and is writable.
     */
    public static boolean hasStorageAccess(Context context) {
        File dir = context.getFilesDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
