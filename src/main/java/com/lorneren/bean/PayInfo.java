/*
 * Holds the server's create-order result: the order number, the store product id, and the game
 * order echoed back. All three are read once from the reply's data object.
 */
package com.lorneren.bean;

import org.json.JSONObject;

/**
 * SuperSDK 服务端下单结果
 */
public class PayInfo {

    /**
     * SuperSDK 订单号
     */
    private String order;
    /**
     * 实际（商店）商品ID
     */
    private String extra;
    /**
     * 游戏订单号（cpOrder），随支付流程带回
     */
    private String mark;

    /**
     * A missing field reads as "" rather than null, so callers cannot tell it apart from an empty
     * value.
     */
    public static PayInfo fromJson(JSONObject json) {
        PayInfo info = new PayInfo();
        info.order = json.optString("order");
        info.extra = json.optString("extra");
        info.mark = json.optString("mark");
        return info;
    }

    public String getOrder() {
        return order;
    }

    public String getExtra() {
        return extra;
    }

    public String getMark() {
        return mark;
    }

    @Override
    public String toString() {
        return "PayInfo{order='" + order + "', extra='" + extra + "', mark='" + mark + "'}";
    }
}
