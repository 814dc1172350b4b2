/*
 * Gives CafeManager an ICafeClient whose three calls pass straight to NNGLink: setup with client
 * id, secret and numeric cafe id, the video-record switch, and opening the cafe home.
 */
package com.ew.intl.open;

import android.content.Context;

import com.navercorp.nng.android.sdk.NNGLink;

/**
 * The cafe client factory that CafeManager loads by name: its client drives the Naver cafe SDK.
 */
public class CafeClientFactory implements ICafeClientFactory {

    @Override
    public ICafeClient createClient() {
        // Each call builds a new anonymous client; none holds fields, so any two behave alike.
        return new ICafeClient() {
            @Override
            public void init(Context context, String clientId, String clientSecret, int cafeId) {
                NNGLink.init(context, clientId, clientSecret, cafeId);
            }

            @Override
            public void enableVideoRecord(Context context, boolean enable) {
                NNGLink.setUseVideoRecord(context, enable);
            }

            @Override
            public void launchCafe(Context context) {
                NNGLink.startHome(context);
            }
        };
    }
}
