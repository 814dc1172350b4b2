/*
 * Holds the result of a product or purchase lookup: a success flag, a price with its currency, a
 * second price and currency in local form, two product identifiers and an SDK order string. Every
 * field starts unset (null or false) and is filled only through the setters. toString renders all
 * fields as a JSON-like object for logging.
 */
package com.ew.intl.bean;

public class ProductInfo {

    private boolean success;
    private String price;
    private String currency;
    private String localPrice;
    private String localCurrency;
    private String cpProductId;
    private String oneStoreProductId;
    private String sdkOrder;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getOneStoreProductId() {
        return oneStoreProductId;
    }

    public void setOneStoreProductId(String oneStoreProductId) {
        this.oneStoreProductId = oneStoreProductId;
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
    }

    /**
     * Built by plain concatenation. success goes in unquoted as true or false, and every other
     * field is wrapped in quotes, so an unset field shows as quoted null text, for example
     * {"success":false,"price":"null",...}.
     */
    @Override
    public String toString() {
        return "{" +
                "\"success\":" + success +
                ",\"price\":\"" + price + "\"" +
                ",\"currency\":\"" + currency + "\"" +
                ",\"localPrice\":\"" + localPrice + "\"" +
                ",\"localCurrency\":\"" + localCurrency + "\"" +
                ",\"cpProductId\":\"" + cpProductId + "\"" +
                ",\"oneStoreProductId\":\"" + oneStoreProductId + "\"" +
                ",\"sdkOrder\":\"" + sdkOrder + "\"" +
                '}';
    }
}
