/*
 * Where the ew SDK keeps its files: the storage directory (saved-account list) and the purchase
 * record directory, both inside the app's private files directory, and the asset path prefixes of
 * the bundled domain configs (followed by the config id).
 */
package com.ew.intl.config.storage;

import android.content.Context;

import java.io.File;

public class StoragePaths {

    public static final String DOMAIN_CONFIG_PREFIX = "ew/domain_config_";
    public static final String DOMAIN_CONFIG_DEBUG_PREFIX = "ew/domain_config_debug_";

    /**
     * filesDir/ew/, ending with a separator.
     */
    public static String getStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ew" + File.separator;
    }

    /**
     * filesDir/ew/records/, ending with a separator.
     */
    public static String getRecordDir(Context context) {
        return getStorageDir(context) + "records" + File.separator;
    }
}
