/*
 * Stand-in for the Google Play Billing Library 4.x type of the same name (called members only;
 * the Play Store is not here, see BillingClient).
 */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
