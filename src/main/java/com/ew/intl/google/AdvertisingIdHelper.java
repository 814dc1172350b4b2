package com.ew.intl.google;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 广告id
 */

public class AdvertisingIdHelper {

    /**
     * Return the Advertising ID, or null when it can't be obtained
     *
     * @param context get context
     * @return Advertising ID or null when fail.
     */
    public static String getAdvertisingId(Context context) {
        if (context == null) {
            return null;
        }
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        return info != null ? info.getId() : null;
    }

    private static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        AdvertisingIdClient.Info info = null;
        try {
            // This call blocks and throws on the main thread. That exception is caught below as
            // well, so a call from the UI thread yields null.
            info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        }
        catch (Exception ex) {
            // just return null so that callers don't need to handle it
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * Check whether user has selected Limit Ad Tracking
     *
     * @param context get context
     * @return Whether user has selected Limit Ad Tracking
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        // A null context makes getApplicationContext throw inside the try, which is caught, so the
        // result is false.
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        return info != null && info.isLimitAdTrackingEnabled();
    }

}
