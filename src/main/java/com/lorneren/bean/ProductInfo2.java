/*
 * Plain holder for a product's price, currency and two product ids, filled through setters and
 * printed by toString.
 */
package com.lorneren.bean;

/**
 * @noinspection unused, DataFlowIssue
 */
public class ProductInfo2 {

    private String price; // 价格
    private String currency; // 币种
    private String cpProductId; // 游戏侧商品ID

    private String realProductId; // 实际商品ID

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

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    @Override
    public String toString() {
        // Values are placed between quotes as they are, so a null field prints as "null" in
        // quotes, e.g. {"price":"null",...}.
        return "{\"price\":\"" + price + "\",\"currency\":\"" + currency + "\",\"cpProductId\":\"" + cpProductId +
                "\",\"realProductId\":\"" + realProductId + "\"" +
                '}';
    }
}
