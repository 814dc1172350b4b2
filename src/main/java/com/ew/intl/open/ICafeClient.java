package com.ew.intl.open;

import android.content.Context;

/**
 * The community (cafe) SDK as CafeManager drives it.
 */
public interface ICafeClient {

    void init(Context context, String clientId, String clientSecret, int cafeId);

    void enableVideoRecord(Context context, boolean enable);

    void launchCafe(Context context);
}
