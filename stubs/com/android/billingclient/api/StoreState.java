/*
 * Part of the Google Play Billing stand-in (not a Billing API type): the state of the Play Store
 * that is not here. It knows the catalogue's SKU details; it is unpaid and holds no purchases.
 * Package-private on purpose: only test code placed in com.android.billingclient.api can set
 * `paid` (a launched purchase flow then buys the SKU) or put purchases into `owned` (e.g. with
 * grant, as for a pre-registration reward).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

final class StoreState {

    /** Whether a launched purchase flow is paid. */
    static volatile boolean paid;

    /** Purchases owned until they are consumed. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    static final Map<String, SkuDetails> CATALOGUE = new HashMap<>();

    static {
        addSku("bb_gem_100", 160, "100 Gems");
        addSku("bb_gem_500", 800, "500 Gems");
        addSku("bb_starter.prereg", 0, "Starter pack");
    }

    private StoreState() {
    }

    private static void addSku(String sku, long yen, String title) {
        CATALOGUE.put(sku, new SkuDetails(sku, "¥" + yen, yen * 1000000L, "JPY", title));
    }

    static boolean owns(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    static boolean consume(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return owned.remove(purchase);
            }
        }
        return false;
    }

    /**
     * Creates a purchased item of the SKU for the given obfuscated ids and adds it to the owned
     * purchases. Its signature is the Base64 SHA-256 digest of its original JSON.
     */
    static Purchase grant(String sku, String accountId, String profileId) {
        Random random = new Random();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(originalJson, Base64.getEncoder().encodeToString(digest));
            owned.add(purchase);
            return purchase;
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
