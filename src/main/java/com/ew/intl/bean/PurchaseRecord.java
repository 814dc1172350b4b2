/*
 * One Google Play purchase waiting for (or under) server validation: purchase token, product id,
 * the purchase's original JSON and signature, the Google order id, the SDK order and how many times
 * a stored copy has been validated. serialize/parse give the JSON text kept (encrypted) in the
 * record files; fromJson reads the same JSON from the developer payload of purchases made by older
 * SDK versions, where the SDK order is the part that matters.
 */
package com.ew.intl.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRecord {

    private String token;
    private String productId;
    private String originalJson;
    private String signature;
    private String googleOrder;
    private String order;
    private int tryTimes;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGoogleOrder() {
        return googleOrder;
    }

    public void setGoogleOrder(String googleOrder) {
        this.googleOrder = googleOrder;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }

    /**
     * Counts one more validation attempt of a stored record.
     */
    public void increaseTryTimes() {
        tryTimes++;
    }

    public String serialize() {
        return toJson().toString();
    }

    /**
     * Reads the text written by serialize. Returns null for text that is not a JSON object.
     */
    public static PurchaseRecord parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            PurchaseRecord record = new PurchaseRecord();
            record.token = json.optString("token", null);
            record.productId = json.optString("productId", null);
            record.originalJson = json.optString("originalJson", null);
            record.signature = json.optString("signature", null);
            record.googleOrder = json.optString("googleOrder", null);
            record.order = json.optString("order", null);
            record.tryTimes = json.optInt("tryTimes");
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads an old developer payload. Returns null when it is empty, not JSON or names no order.
     */
    public static PurchaseRecord fromJson(String payload) {
        PurchaseRecord record = TextUtils.isEmpty(payload) ? null : parse(payload);
        return record == null || TextUtils.isEmpty(record.order) ? null : record;
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token).put("productId", productId).put("originalJson", originalJson)
                    .put("signature", signature).put("googleOrder", googleOrder).put("order", order)
                    .put("tryTimes", tryTimes);
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which no field holds
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * The purchase token, original JSON and signature are left out of logs.
     */
    @Override
    public String toString() {
        return "{" +
                "\"productId\":\"" + productId + "\"" +
                ",\"googleOrder\":\"" + googleOrder + "\"" +
                ",\"order\":\"" + order + "\"" +
                ",\"tryTimes\":" + tryTimes +
                '}';
    }
}
