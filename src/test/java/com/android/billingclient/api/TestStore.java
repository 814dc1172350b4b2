/*
 * Lets tests outside the billing package set the store's paid flag, grant purchases, reach the
 * owned list itself (the same list object, so tests can clear it or remove from it) and reset
 * both.
 */
package com.android.billingclient.api;

import java.util.List;

/** Test-side hook into the Play Billing stand-in's store (StoreState stays package-private). */
public final class TestStore {
    public static void setPaid(boolean paid) {
        StoreState.paid = paid;
    }

    public static Purchase grant(String sku, String accountId, String profileId) {
        return StoreState.grant(sku, accountId, profileId);
    }

    public static List<Purchase> owned() {
        return StoreState.owned;
    }

    public static void reset() {
        StoreState.paid = false;
        StoreState.owned.clear();
    }
}
