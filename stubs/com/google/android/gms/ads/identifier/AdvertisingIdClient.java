/*
 * Stand-in for AdvertisingIdClient of Google Play services (play-services-ads-identifier; called
 * members only). Play services are not here: the id is a random UUID made once and kept in the
 * app's SharedPreferences, so it is stable for the app; limit-ad-tracking comes from the manifest
 * meta-data "stub_limit_ad_tracking" (default false). Like the real one, it refuses the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "stub_advertising_id";
    private static final String KEY_ID = "id";

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, isLimitAdTrackingSet(context));
        }
    }

    private static boolean isLimitAdTrackingSet(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.getBoolean("stub_limit_ad_tracking", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
