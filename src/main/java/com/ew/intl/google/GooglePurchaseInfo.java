/*
 * Bundles a Billing Library Purchase with two flags: whether server validation succeeded and
 * whether consumption succeeded. All three values are set once in the constructor and cannot
 * change. toString renders them as JSON-like text.
 */
package com.ew.intl.google;

import com.android.billingclient.api.Purchase;

public class GooglePurchaseInfo {

    private final Purchase purchase;
    private final boolean validateSuccess;
    private final boolean consumeSuccess;

    public GooglePurchaseInfo(Purchase purchase, boolean validateSuccess, boolean consumeSuccess) {
        this.purchase = purchase;
        this.validateSuccess = validateSuccess;
        this.consumeSuccess = consumeSuccess;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public boolean isValidateSuccess() {
        return validateSuccess;
    }

    public boolean isConsumeSuccess() {
        return consumeSuccess;
    }

    @Override
    public String toString() {
        // The purchase is embedded through its own toString without quotes, while the two flags
        // appear as plain true/false.
        return "{" +
                "\"purchase\":" + purchase +
                ",\"validateSuccess\":" + validateSuccess +
                ",\"consumeSuccess\":" + consumeSuccess +
                '}';
    }
}
