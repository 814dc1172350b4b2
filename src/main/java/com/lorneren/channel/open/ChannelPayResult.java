/*
 * Immutable record of a successful channel payment: the SuperSDK order, the product, price and
 * currency, and the store's order number. SuperSDK.doPay reads only its price and currency when it
 * builds the game's PayResult.
 */
package com.lorneren.channel.open;

/**
 * 渠道支付成功结果
 */
public class ChannelPayResult {
    /**
     * ChannelPayConfig 的订单号
     */
    private final String order;
    /**
     * This is the id the channel reports. The game is given its own productId from PayConfig
     * instead.
     */
    private final String productId;
    /**
     * Kept as the channel's text, with no number format checked. It is passed to the game
     * unchanged.
     */
    private final String price;
    private final String currency;
    /**
     * 商店订单号
     */
    private final String channelOrder;

    public ChannelPayResult(String order, String productId, String price, String currency, String channelOrder) {
        this.order = order;
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.channelOrder = channelOrder;
    }

    public String getOrder() {
        return order;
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

    public String getChannelOrder() {
        return channelOrder;
    }

    @Override
    public String toString() {
        return "ChannelPayResult{order='" + order + "', productId='" + productId + "', price='" + price
                + "', currency='" + currency + "', channelOrder='" + channelOrder + "'}";
    }
}
