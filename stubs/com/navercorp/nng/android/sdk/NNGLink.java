/*
 * Stand-in for NNGLink of the Naver cafe (NNG) SDK (called members only). The cafe app and service
 * are not here: it keeps the settings it is given, logs each call, and records every cafe opening
 * (the cafe id) for whoever runs the app or its tests: getOpenedCafeIds().
 */
package com.navercorp.nng.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NNGLink {

    private static final String TAG = "NNGLink";
    private static final List<Integer> OPENED = Collections.synchronizedList(new ArrayList<Integer>());
    private static Integer cafeId;
    private static boolean useVideoRecord;

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        NNGLink.cafeId = cafeId;
        Log.i(TAG, "init: clientId=" + clientId + ", cafeId=" + cafeId);
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        useVideoRecord = use;
        Log.i(TAG, "setUseVideoRecord: " + use);
    }

    public static void startHome(Context context) {
        if (cafeId == null) {
            Log.w(TAG, "startHome: not initialised");
            return;
        }
        OPENED.add(cafeId);
        Log.i(TAG, "startHome: cafeId=" + cafeId + ", videoRecord=" + useVideoRecord);
    }

    /** The cafe ids opened by startHome so far, oldest first. */
    public static List<Integer> getOpenedCafeIds() {
        return OPENED;
    }
}
