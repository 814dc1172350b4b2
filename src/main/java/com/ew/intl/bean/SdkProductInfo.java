/*
 * One entry of the ew server's product catalogue: the SDK product id, the Google Play product id,
 * the product name and the catalogue price with its currency.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class SdkProductInfo {

    private String productId;
    private String googleProductId;
    private String productName;
    private String price;
    private String currency;

    /**
     * Reads every field with optString and a null fallback, so a key absent from the reply leaves
     * its getter returning null instead of an empty string; a number in the reply, such as a
     * numeric price, comes back as its text.
     */
    public static SdkProductInfo fromJson(JSONObject json) {
        SdkProductInfo info = new SdkProductInfo();
        info.productId = json.optString("productId", null);
        info.googleProductId = json.optString("googleProductId", null);
        info.productName = json.optString("productName", null);
        info.price = json.optString("price", null);
        info.currency = json.optString("currency", null);
        return info;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // The text only looks like JSON: values are joined in as they are, without escaping, and a
        // null field prints as the quoted word null.
        return "{" +
                "\"productId\":\"" + productId + "\"" +
                ",\"googleProductId\":\"" + googleProductId + "\"" +
                ",\"productName\":\"" + productName + "\"" +
                ",\"price\":\"" + price + "\"" +
                ",\"currency\":\"" + currency + "\"" +
                '}';
    }
}
