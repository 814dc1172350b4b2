/*
 * The outcome of a server validation of a Google Play purchase. On success it carries what the
 * server booked: price and currency of the SDK order, the product id and name, the SDK order and the
 * Google order. A rejected purchase gives success false and the server's message.
 */
package com.ew.intl.bean;

import org.json.JSONObject;

public class ValidateResult {

    private final boolean success;
    private final String msg;
    private final String price;
    private final String currency;
    private final String productId;
    private final String productName;
    private final String order;
    private final String googleOrder;

    /**
     * @param data the server's reply data; null for a rejection
     * @param msg  the server's message
     */
    public ValidateResult(boolean success, JSONObject data, String msg) {
        JSONObject json = data == null ? new JSONObject() : data;
        this.success = success;
        this.msg = msg;
        this.price = json.optString("price", null);
        this.currency = json.optString("currency", null);
        this.productId = json.optString("productId", null);
        this.productName = json.optString("productName", null);
        this.order = json.optString("order", null);
        this.googleOrder = json.optString("googleOrder", null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrder() {
        return order;
    }

    public String getGoogleOrder() {
        return googleOrder;
    }

    @Override
    public String toString() {
        return "{" +
                "\"success\":" + success +
                ",\"msg\":\"" + msg + "\"" +
                ",\"price\":\"" + price + "\"" +
                ",\"currency\":\"" + currency + "\"" +
                ",\"productId\":\"" + productId + "\"" +
                ",\"productName\":\"" + productName + "\"" +
                ",\"order\":\"" + order + "\"" +
                ",\"googleOrder\":\"" + googleOrder + "\"" +
                '}';
    }
}
