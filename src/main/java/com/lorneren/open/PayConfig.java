/*
 * Mutable payment request the game fills in and passes to SuperSDK.doPay. The server order is
 * fetched with it, and then its price, name, currency and GameInfo go into the channel's pay
 * config. On success, the game gets cpOrder and productId back from here rather than from the
 * channel.
 */
package com.lorneren.open;

/**
 * 游戏支付参数。productId is the product id the game pays for, cpOrder the game's own order.
 */
public class PayConfig {

    private String productId;
    private String productName;
    private String price;
    private String currency;
    private String cpOrder;
    private GameInfo gameInfo;

    public String getProductId() {
        return productId;
    }

    /**
     * Used as the store product id when the server reply has a null or empty extra.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Sent to the channel as given. The price in the game's PayResult comes from the channel
     * instead.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    /**
     * Not sent to the channel; the channel gets the server's order. This value comes back to the
     * game in PayResult.
     */
    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public String toString() {
        return "PayConfig{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", cpOrder='" + cpOrder + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }
}
