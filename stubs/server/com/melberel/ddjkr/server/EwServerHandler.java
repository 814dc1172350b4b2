/*
 * Stand-in for the ew platform server and its CDN (mounted at "/ew/"), all state in memory.
 * POST /ew/api/<name> with a JSON body answers {"code":0,"msg":"ok","data":{...}} or {"code":<0,"msg":..};
 * /ew/cdn/domain_config_<n>.json gives the domain config (URLs from the Host header); /ew/page/<name>
 * a tiny HTML page. Mailed codes are printed on stdout ("[mail] to=<email> code=<code>").
 */
package com.melberel.ddjkr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EwServerHandler implements HttpHandler {
    private static final String SECRET = "ew-stand-in-secret";
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TAKEN = "This e-mail address is already registered";
    private static final String NO_ACCOUNT = "No account uses this e-mail address";
    private static final String SIGN_IN = "Please sign in again";
    private static final String JSON = "application/json; charset=UTF-8";
    /** productId, googleProductId, productName, price, currency */
    private static final String[][] PRODUCTS = {
            {"1001", "bb_gem_100", "100 Gems", "160", "JPY"},
            {"1002", "bb_gem_500", "500 Gems", "800", "JPY"}};

    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, User> EMAILS = new HashMap<>();
    /** "<type>:<email>" -> code still usable */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, String> LAST_CODES = new HashMap<>();
    private static final Map<String, Order> ORDERS = new HashMap<>();
    private static final Set<String> USED_TOKENS = new HashSet<>();
    private static volatile int cdnStatus = 200;
    private static volatile String cdnBody;

    private static final class User {
        String id, name, email, password, token, inheritCode;
        long timestamp;
    }

    private static final class Order {
        String id, userId, productId, productName, price, currency;
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The last code mailed to this address, or null. */
    public static String lastCode(String email) {
        synchronized (LOCK) {
            return LAST_CODES.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Test hook: the CDN's answer (a null body: the own config). */
    public static void setCdn(int status, String body) {
        cdnStatus = status;
        cdnBody = body;
    }

    /** Forgets all accounts, codes, orders and purchase tokens; resets the CDN. */
    public static void reset() {
        setCdn(200, null);
        synchronized (LOCK) {
            USERS.clear();
            EMAILS.clear();
            CODES.clear();
            LAST_CODES.clear();
            ORDERS.clear();
            USED_TOKENS.clear();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        if (path.startsWith("/ew/api/")) {
            JSONObject reply;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject req;
                try {
                    req = new JSONObject(body.trim().isEmpty() ? "{}" : body);
                } catch (JSONException e) {
                    throw new ApiError(-1001, "Bad request: " + e.getMessage());
                }
                synchronized (LOCK) {
                    reply = obj("code", 0, "msg", "ok", "data", api(path.substring(8), req, base));
                }
            } catch (ApiError e) {
                reply = obj("code", e.code, "msg", e.getMessage());
            }
            send(ex, 200, JSON, reply.toString());
        } else if (path.matches("/ew/cdn/domain_config_\\w+\\.json")) {
            send(ex, cdnStatus, JSON, cdnBody != null ? cdnBody : obj("cdnUrl", base + path, "apiUrl", base + "/ew/api/").toString());
        } else if (path.matches("/ew/page/[\\w-]+")) {
            String title = path.substring(9).replace('_', ' ');
            send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>"
                    + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject api(String name, JSONObject req, String base) throws ApiError {
        switch (name) {
            case "init":
                return obj("content", md5(SECRET + "/key/" + req.optString("app")).substring(0, 16));
            case "sendCode": {
                String email = email(req);
                int type = req.optInt("type", -1);
                if (type != 0 && type != 1) {
                    throw new ApiError(-1001, "Unknown code type");
                }
                if (type == 0 == EMAILS.containsKey(email)) { // register: new address, reset: known one
                    throw type == 0 ? new ApiError(-1002, TAKEN) : new ApiError(-1003, NO_ACCOUNT);
                }
                String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                CODES.put(type + ":" + email, code);
                LAST_CODES.put(email, code);
                System.out.println("[mail] to=" + email + " code=" + code);
                return new JSONObject();
            }
            case "register": {
                String email = email(req);
                String password = password(req);
                if (EMAILS.containsKey(email)) {
                    throw new ApiError(-1002, TAKEN);
                }
                useCode(0, email, req, true);
                User u = new User();
                u.id = String.valueOf(100001 + USERS.size());
                u.name = "ew" + u.id;
                u.email = email;
                u.password = password;
                USERS.put(u.id, u);
                EMAILS.put(email, u);
                return session(u);
            }
            case "login": {
                User u = EMAILS.get(email(req));
                if (u == null || !u.password.equals(password(req))) {
                    throw new ApiError(-1004, "Wrong e-mail address or password");
                }
                return session(u);
            }
            case "bind": {
                User u = signedIn(req);
                String email = email(req);
                String password = password(req);
                User owner = EMAILS.get(email);
                if (owner != null && owner != u) {
                    throw new ApiError(-1002, TAKEN);
                }
                if (u.email != null) {
                    EMAILS.remove(u.email);
                }
                u.email = email;
                u.password = password;
                EMAILS.put(email, u);
                return session(u);
            }
            case "verifyCode":
                useCode(1, email(req), req, false);
                return new JSONObject();
            case "resetPassword": {
                String email = email(req);
                String password = password(req);
                User u = EMAILS.get(email);
                if (u == null) {
                    throw new ApiError(-1003, NO_ACCOUNT);
                }
                useCode(1, email, req, true);
                u.password = password;
                return new JSONObject();
            }
            case "inheritanceSet": {
                User u = signedIn(req);
                String code = req.optString("code");
                if (!code.matches("[A-Za-z0-9]{6,12}")) {
                    throw new ApiError(-1006, "The code must be 6 to 12 letters and digits");
                }
                u.inheritCode = code;
                return obj("id", u.name, "code", code);
            }
            case "inheritanceLogin": {
                String id = req.optString("id").trim();
                for (User u : USERS.values()) {
                    if ((id.equals(u.name) || id.equals(u.id)) && u.inheritCode != null
                            && u.inheritCode.equals(req.optString("code").trim())) {
                        return session(u);
                    }
                }
                throw new ApiError(-1007, "Wrong ID or inheritance code");
            }
            case "account": {
                User u = signedIn(req);
                return obj("userId", u.id, "userName", u.name, "email", u.email == null ? "" : u.email);
            }
            case "products": {
                JSONArray list = new JSONArray();
                for (String[] p : PRODUCTS) {
                    list.put(obj("productId", p[0], "googleProductId", p[1], "productName", p[2], "price", p[3],
                            "currency", p[4]));
                }
                return obj("products", list);
            }
            case "createOrder": {
                User u = signedIn(req);
                Order o = new Order();
                o.productId = req.optString("productId");
                if (o.productId.isEmpty()) {
                    throw new ApiError(-1001, "No product");
                }
                o.id = "EW" + System.currentTimeMillis() + ORDERS.size();
                o.userId = u.id;
                o.productName = req.optString("productName");
                o.price = first(req.optString("realPrice"), req.optString("price"));
                o.currency = first(req.optString("realCurrency"), req.optString("currency"));
                ORDERS.put(o.id, o);
                return obj("order", o.id, "url", base + "/ew/api/validate", "method", "POST",
                        "typeId", String.valueOf(req.optInt("handleType")), "signKey", md5(o.id + u.id + SECRET));
            }
            case "validate":
                return validate(req);
            default:
                throw new ApiError(-1000, "Unknown API: " + name);
        }
    }

    /**
     * The purchase JSON written by the store decides: its product must be the order's, its profile
     * id (else the record's order) an order of this user, its token unused.
     */
    private static JSONObject validate(JSONObject req) throws ApiError {
        JSONObject purchase;
        try {
            purchase = new JSONObject(req.optString("originalJson"));
        } catch (JSONException e) {
            throw new ApiError(-3008, "Unreadable purchase data");
        }
        JSONArray ids = purchase.optJSONArray("productIds");
        String productId = first(purchase.optString("productId"), ids == null ? "" : ids.optString(0));
        Order o = ORDERS.get(first(purchase.optString("obfuscatedProfileId"), req.optString("order")));
        String token = first(purchase.optString("purchaseToken"), req.optString("token"));
        if (o == null || !o.userId.equals(req.optString("userId"))) {
            throw new ApiError(-3008, "Unknown order");
        }
        if (!o.productId.equals(productId)) {
            throw new ApiError(-3008, "The purchased product is not the ordered one");
        }
        if (token.isEmpty() || !USED_TOKENS.add(token)) {
            throw new ApiError(-3008, "Purchase token already used");
        }
        return obj("price", o.price, "currency", o.currency, "productId", o.productId, "productName", o.productName,
                "order", o.id, "googleOrder", first(purchase.optString("orderId"), req.optString("googleOrder")));
    }

    private static User signedIn(JSONObject req) throws ApiError {
        User u = USERS.get(req.optString("userId"));
        if (u == null || u.token == null || !u.token.equals(req.optString("token"))) {
            throw new ApiError(-1005, SIGN_IN);
        }
        return u;
    }

    /** Issues a new token; the previous one stops working. */
    private static JSONObject session(User u) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        u.token = hex(bytes);
        u.timestamp = System.currentTimeMillis() / 1000;
        return obj("userId", u.id, "userName", u.name, "token", u.token, "timestamp", u.timestamp,
                "sign", md5(u.id + u.token + u.timestamp + SECRET));
    }

    private static void useCode(int type, String email, JSONObject req, boolean consume) throws ApiError {
        String key = type + ":" + email;
        String code = CODES.get(key);
        if (code == null || !code.equals(req.optString("code").trim())) {
            throw new ApiError(-1008, "Wrong verification code");
        }
        if (consume) {
            CODES.remove(key);
        }
    }

    private static String email(JSONObject req) throws ApiError {
        String email = req.optString("email").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(-1001, "Invalid e-mail address");
        }
        return email;
    }

    /** The app sends the MD5 (32 hex digits) of the password. */
    private static String password(JSONObject req) throws ApiError {
        String password = req.optString("password");
        if (!password.matches("[0-9a-fA-F]{32}")) {
            throw new ApiError(-1001, "Invalid password");
        }
        return password.toLowerCase(Locale.ROOT);
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b == null ? "" : b;
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }
}
