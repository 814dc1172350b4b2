package com.gaa.sdk.iap;

import java.util.List;

/** Test-side hook into the ONE store stand-in's owned purchases (package-private there). */
public final class TestOneStore {
    public static List<PurchaseData> owned() {
        return PurchaseClient.owned;
    }
}
