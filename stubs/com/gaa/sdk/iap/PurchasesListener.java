/*
 * Stand-in for the ONE store IAP SDK type of the same name (com.gaa.sdk.iap; only the members
 * OneStoreOrderClient calls, see PurchaseClient).
 */
package com.gaa.sdk.iap;

public interface PurchasesListener {
    void onPurchasesResponse(IapResult iapResult, java.util.List<PurchaseData> purchases);
}
