package com.lorneren.open;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情。The channel fills it with the store's product id; SuperSDK then names the game's own
 * product id, so the game always sees its ids.
 */
public class ProductInfo {
    private String productId;
    /**
     * 商店的价格文本（已含货币符号）
     */
    private final String price;
    private final String currency;
    private final String title;

    public ProductInfo(String productId, String price, String currency, String title) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * {"productId", "price", "currency", "title"}; a null field is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("price", price);
            json.put("currency", currency);
            json.put("title", title);
        } catch (JSONException e) {
            // Only thrown for a null key, which never happens here.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
