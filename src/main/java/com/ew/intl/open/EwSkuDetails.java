/*
 * A store product as Google Play describes it, so callers need not depend on the billing library.
 */
package com.ew.intl.open;

import com.android.billingclient.api.SkuDetails;

public class EwSkuDetails {
    private final SkuDetails details;

    public EwSkuDetails(SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    /**
     * Localized price text, e.g. "¥160".
     */
    public String getPrice() {
        return details.getPrice();
    }

    public String getPriceCurrencyCode() {
        return details.getPriceCurrencyCode();
    }

    /**
     * Price in micro-units: 1,000,000 micros = 1 unit of the currency.
     */
    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    public String getTitle() {
        return details.getTitle();
    }

    @Override
    public String toString() {
        return "EwSkuDetails{sku='" + getSku() + "', price='" + getPrice() + "', currency='"
                + getPriceCurrencyCode() + "', title='" + getTitle() + "'}";
    }
}
