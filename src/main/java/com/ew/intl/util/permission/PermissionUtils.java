/*
 * Runtime permission checks.
 */
package com.ew.intl.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    /**
     * True when the app holds WRITE_EXTERNAL_STORAGE (which brings read access with it).
     */
    public static boolean hasStorageRWPermission(Context context) {
        return context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
