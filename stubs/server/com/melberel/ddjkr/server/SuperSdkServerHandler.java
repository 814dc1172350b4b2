/*
 * Stand-in for the SuperSDK server and its CDN, mounted at "/super/". In memory: apps and their sign
 * keys, popups (login group type 1, pay group type 2), the init notice, the product map and the
 * orders it creates. API: form POST to /super/api/{app/config|init|product/list|pay/create} with
 * appId, packetId, timestamp and sign = md5(k=v&... in key order, without sign, + signKey); reply
 * {"code":0,"msg":"ok","data":{...}}. CDN: GET /super/cdn/domain_config_*.json.
 */
package com.melberel.ddjkr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperSdkServerHandler implements HttpHandler {
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    /** game product id -> {store product id, price, currency} */
    private static final Map<String, String[]> PRODUCTS = new TreeMap<>();
    private static final List<JSONObject> POPUPS = new ArrayList<>();
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong ORDER_SEQ = new AtomicLong();
    private static volatile JSONObject notice;
    private static volatile String lastOrderId;
    private static volatile int cdnStatus = 200;
    private static volatile String cdnBody;

    static {
        APPS.put("1095", "bb95ks7q");
        PRODUCTS.put("1001", new String[]{"bb_gem_100", "160", "JPY"});
        PRODUCTS.put("1002", new String[]{"bb_gem_500", "800", "JPY"});
    }

    /** Test hook: accept requests of another app. */
    public static void registerApp(String appId, String signKey) {
        APPS.put(appId, signKey);
    }

    /** Test hook: add a popup to the login group (type 1) or the pay group (type 2). */
    public static void addPopup(int type, long popId, String title, String content) {
        try {
            JSONObject popup = new JSONObject().put("type", type).put("popId", popId)
                    .put("title", title).put("content", content);
            synchronized (POPUPS) {
                POPUPS.add(popup);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the init notice; switch 0 turns it off. */
    public static void setNotice(int noticeSwitch, String title, String content, int showCount) {
        try {
            notice = new JSONObject().put("noticeSwitch", noticeSwitch).put("noticeTitle", title)
                    .put("noticeContent", content).put("noticeShowCount", showCount);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the CDN's answer, JSON (a null body: the own config). */
    public static void setCdn(int status, String body) {
        cdnStatus = status;
        cdnBody = body;
    }

    /** Test hook: no popups, no notice, no orders; the CDN reset. */
    public static void reset() {
        setCdn(200, null);
        synchronized (POPUPS) {
            POPUPS.clear();
        }
        notice = null;
        ORDERS.clear();
        lastOrderId = null;
    }

    /** Test hook: the request fields an order was created from (plus "order"), or null. */
    public static Map<String, String> getOrder(String orderId) {
        return orderId == null ? null : ORDERS.get(orderId);
    }

    public static String lastOrderId() {
        return lastOrderId;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/super/cdn/domain_config_") && path.endsWith(".json")) {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/super/";
                send(ex, cdnStatus, cdnBody != null ? new JSONObject(cdnBody)
                        : new JSONObject().put("cdnUrl", base + path.substring(7)).put("apiUrl", base + "api/"));
            } else if (path.startsWith("/super/api/") && "POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply = api(path.substring(11), parseForm(body));
                send(ex, reply == null ? 404 : 200, reply == null ? result(404, "not found", null) : reply);
            } else {
                send(ex, 404, result(404, "not found", null));
            }
        } catch (JSONException e) {
            send(ex, 500, new JSONObject());
        }
    }

    private JSONObject api(String api, Map<String, String> p) throws JSONException {
        String key = APPS.get(p.getOrDefault("appId", ""));
        if (key == null || !sign(p, key).equals(p.get("sign"))) {
            return result(1001, "sign error", null);
        }
        JSONObject data = new JSONObject();
        switch (api) {
            case "app/config":
                JSONArray groups = new JSONArray();
                for (int type = 1; type <= 2; type++) {
                    JSONArray popups = new JSONArray();
                    synchronized (POPUPS) {
                        for (JSONObject popup : POPUPS) {
                            if (popup.getInt("type") == type) {
                                popups.put(popup);
                            }
                        }
                    }
                    groups.put(new JSONObject().put("type", type).put("popups", popups));
                }
                return result(0, "ok", data.put("popupGroups", groups));
            case "init":
                JSONObject n = notice;
                return result(0, "ok", n != null ? n : data.put("noticeSwitch", 0).put("noticeShowCount", 0));
            case "product/list":
                JSONArray products = new JSONArray();
                for (String id : p.getOrDefault("productIds", "").split(",")) {
                    String[] product = PRODUCTS.get(id.trim());
                    if (product != null) {
                        products.put(new JSONObject().put("cpProductId", id.trim()).put("realProductId", product[0])
                                .put("price", product[1]).put("currency", product[2]));
                    }
                }
                return result(0, "ok", data.put("products", products));
            case "pay/create":
                String realId = storeId(p.getOrDefault("productId", ""));
                if (realId == null) {
                    return result(1002, "unknown product", null);
                }
                String order = "SP" + System.currentTimeMillis() + ORDER_SEQ.incrementAndGet();
                Map<String, String> record = new HashMap<>(p);
                record.put("order", order);
                ORDERS.put(order, record);
                lastOrderId = order;
                return result(0, "ok", data.put("order", order).put("extra", realId)
                        .put("mark", p.getOrDefault("cpOrder", "")));
            default:
                return null;
        }
    }

    /** A game product id maps to its store id; a known store id stands for itself. */
    private static String storeId(String productId) {
        if (PRODUCTS.containsKey(productId)) {
            return PRODUCTS.get(productId)[0];
        }
        for (String[] product : PRODUCTS.values()) {
            if (product[0].equals(productId)) {
                return productId;
            }
        }
        return null;
    }

    static String sign(Map<String, String> params, String signKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(
                    sb.append(signKey).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? json : json.put("data", data);
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
