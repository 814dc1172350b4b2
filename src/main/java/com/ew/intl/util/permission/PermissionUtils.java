/*
 * Runtime permission checks.
 */
package com.ew.intl.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when the app holds WRITE_EXTERNAL_STORAGE (which brings read access with it).
     */
    public static boolean hasStorageRWPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
