/*
 * Immutable success result handed to the game. cpOrder and productId come from the game's
 * PayConfig, while price and currency are the ones the channel reported.
 */
package com.lorneren.open;

/**
 * 支付成功结果
 */
public class PayResult {
    /**
     * 游戏订单号
     */
    private final String cpOrder;
    private final String productId;
    /**
     * This is the channel's text, which may differ from the price the game asked with.
     */
    private final String price;
    private final String currency;

    public PayResult(String cpOrder, String productId, String price, String currency) {
        this.cpOrder = cpOrder;
        this.productId = productId;
        this.price = price;
        this.currency = currency;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "PayResult{cpOrder='" + cpOrder + "', productId='" + productId + "', price='" + price
                + "', currency='" + currency + "'}";
    }
}
