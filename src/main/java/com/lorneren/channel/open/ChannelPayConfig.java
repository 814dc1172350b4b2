/*
 * Holds the order details passed to IChannel.doPay and IChannel.preCZ: price, product id and name,
 * order id, currency, an extra string, a mark and the GameInfo. The price is kept as a String, so
 * any numeric checks or conversions happen in code that reads it. Fields can be set all at once
 * through the eight-argument constructor or one at a time through setters, and nothing here checks
 * them.
 */
package com.lorneren.channel.open;

import com.lorneren.open.GameInfo;

/**
 * 渠道支付配置类
 */
public class ChannelPayConfig {
    /**
     * 商品价格
     */
    private String price;
    /**
     * 商品id
     */
    private String productId;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 订单Id
     */
    private String order;
    /**
     * 货币
     */
    private String currency;
    /**
     * 支付的其它参数
     */
    private String extra;

    /**
     * 支付标记
     */
    private String mark;

    /**
     * 游戏的相关信息
     */
    private GameInfo gameInfo;

    /**
     * Arguments are in field order, price first and gameInfo last; swapping two of the String
     * arguments still compiles, so take care with the order.
     */
    public ChannelPayConfig(String price, String productId, String productName, String order, String currency, String extra, String mark, GameInfo gameInfo) {
        this.price = price;
        this.productId = productId;
        this.productName = productName;
        this.order = order;
        this.currency = currency;
        this.extra = extra;
        this.mark = mark;
        this.gameInfo = gameInfo;
    }

    /**
     * Leaves every field null until the setters fill it in.
     */
    public ChannelPayConfig() {

    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public String toString() {
        // Lists every field and appends gameInfo through its own toString; LoggingChannel.doPay
        // prints this in its debug log.
        return "ChannelPayConfig{" +
                "price='" + price + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", order='" + order + '\'' +
                ", currency='" + currency + '\'' +
                ", extra='" + extra + '\'' +
                ", mark='" + mark + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }
}
