/*
 * The ew SDK settings from the manifest meta-data: the domain config id (EW_URL_AREA_ID, default 1)
 * and the Naver Cafe client id, secret, cafe id and video-record switch. Read once, on the first
 * getInstance call, through the context ActivityHelper holds.
 */
package com.ew.intl.manager;

import android.content.Context;

import com.ew.intl.helper.ActivityHelper;

public class SdkConfig {

    private static volatile SdkConfig instance;

    private final int configId;
    private final String cafeClientId;
    private final String cafeClientSecret;
    private final String cafeId;
    private final boolean cafeVideoRecordEnabled;

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig(ActivityHelper.getContext());
                }
            }
        }
        return instance;
    }

    private SdkConfig(Context context) {
        String area = ActivityHelper.getMetaData(context, "EW_URL_AREA_ID");
        // absent or not a number: the default area 1
        configId = area != null && area.trim().matches("\\d{1,9}") ? Integer.parseInt(area.trim()) : 1;
        cafeClientId = ActivityHelper.getMetaData(context, "EW_CAFE_CLIENT_ID");
        cafeClientSecret = ActivityHelper.getMetaData(context, "EW_CAFE_CLIENT_SECRET");
        cafeId = ActivityHelper.getMetaData(context, "EW_CAFE_ID");
        cafeVideoRecordEnabled = Boolean.parseBoolean(ActivityHelper.getMetaData(context, "EW_CAFE_VIDEO_RECORD"));
    }

    public int getConfigId() {
        return configId;
    }

    public String getCafeClientId() {
        return cafeClientId;
    }

    public String getCafeClientSecret() {
        return cafeClientSecret;
    }

    public String getCafeId() {
        return cafeId;
    }

    public boolean isCafeVideoRecordEnabled() {
        return cafeVideoRecordEnabled;
    }
}
