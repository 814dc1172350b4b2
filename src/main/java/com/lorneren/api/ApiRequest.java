/*
 * Sends the SDK's server calls and turns each reply into a bean. Each public request method fills
 * a parameter map and hands post a Parser for the reply's data object. post adds appId, packetId,
 * timestamp and sign from SdkParams, builds the URL from DomainManager's config, runs doPost,
 * checks code and parses data. sign sorts the map with a TreeMap and hashes it through md5, while
 * doPost form-encodes the same map. Errors reach the callback as ExError: the server's code as
 * given, ERROR_NETWORK for I/O failures, and ERROR_RESPONSE for everything else.
 */
package com.lorneren.api;

import android.content.Context;

import com.lorneren.bean.AppConfig;
import com.lorneren.bean.InitData;
import com.lorneren.bean.PayInfo;
import com.lorneren.bean.ProductInfo2;
import com.lorneren.core.SdkCore;
import com.lorneren.core.SdkParams;
import com.lorneren.manager.DomainManager;
import com.lorneren.open.ExError;
import com.lorneren.open.GameInfo;
import com.lorneren.open.PayConfig;
import com.lorneren.util.LogUtils;
import com.lorneren.util.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SuperSDK 服务端接口
 * <p>
 * Each request is a form POST to the api URL of the domain config plus a path, run on a
 * ThreadPoolUtils thread. Every request carries appId, packetId, timestamp and
 * sign = md5(k1=v1&k2=v2... in key order, without sign, + signKey). The reply is
 * {"code":0,"msg":"...","data":{...}}; any other code, or a network or parse failure, ends in
 * onFail. The callback runs on the request thread.
 */
public class ApiRequest {

    private static final String TAG = LogUtils.makeLogTag("ApiRequest");
    /**
     * 网络或解析错误的错误码（服务端错误码为正数）
     */
    public static final int ERROR_NETWORK = -1;
    /**
     * Used when the reply has no numeric code, when its text or data cannot be parsed, and for any
     * non-I/O exception thrown while building or handling the request.
     */
    public static final int ERROR_RESPONSE = -2;
    /**
     * Milliseconds, set separately as the connect limit and the read limit; the read limit applies
     * to each blocking read, not to the whole reply.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A JSONException thrown here is caught in post and reported as ERROR_RESPONSE; parse is given
     * an empty object when the reply has no data.
     */
    private interface Parser<T> {
        T parse(JSONObject data) throws JSONException;
    }

    /**
     * 平台APP配置（弹框信息流）
     */
    public static void requestAppConfig(Context context, ResultCallback<AppConfig> callback) {
        // The map starts empty because post adds the common fields and the sign to it.
        post(context, "app/config", new HashMap<String, String>(), callback, new Parser<AppConfig>() {
            @Override
            public AppConfig parse(JSONObject data) throws JSONException {
                return AppConfig.fromJson(data);
            }
        });
    }

    /**
     * 初始化数据（公告）
     */
    public static void requestInitData(Context context, ResultCallback<InitData> callback) {
        post(context, "init", new HashMap<String, String>(), callback, new Parser<InitData>() {
            @Override
            public InitData parse(JSONObject data) throws JSONException {
                return InitData.fromJson(data);
            }
        });
    }

    /**
     * 游戏商品ID到商店商品的映射；服务端不认识的ID不在结果里
     *
     * @param productIds 逗号分隔的游戏商品ID
     */
    public static void requestProductInfos(Context context, String productIds,
                                           ResultCallback<Map<String, ProductInfo2>> callback) {
        Map<String, String> params = new HashMap<>();
        // The ids go as one comma-separated string, not as one parameter per id.
        params.put("productIds", productIds);
        post(context, "product/list", params, callback, new Parser<Map<String, ProductInfo2>>() {
            @Override
            public Map<String, ProductInfo2> parse(JSONObject data) throws JSONException {
                Map<String, ProductInfo2> map = new HashMap<>();
                // A missing products array gives an empty map, which still reaches onSuccess.
                JSONArray products = data.optJSONArray("products");
                for (int i = 0; products != null && i < products.length(); i++) {
                    // getJSONObject throws if an entry is not an object, which fails the whole
                    // request with ERROR_RESPONSE.
                    JSONObject item = products.getJSONObject(i);
                    ProductInfo2 info = new ProductInfo2();
                    info.setCpProductId(item.optString("cpProductId"));
                    info.setRealProductId(item.optString("realProductId"));
                    info.setPrice(item.optString("price"));
                    info.setCurrency(item.optString("currency"));
                    // Keyed by cpProductId, so a repeated id keeps only the later entry, and a
                    // missing id gives the key "".
                    map.put(info.getCpProductId(), info);
                }
                return map;
            }
        });
    }

    /**
     * 下单：服务端生成订单号
     */
    public static void requestPayInfo(Context context, PayConfig config, ResultCallback<PayInfo> callback) {
        Map<String, String> params = new HashMap<>();
        // Null getters are not skipped: sign and doPost both turn them into "".
        params.put("productId", config.getProductId());
        params.put("productName", config.getProductName());
        params.put("price", config.getPrice());
        params.put("currency", config.getCurrency());
        params.put("cpOrder", config.getCpOrder());
        GameInfo gameInfo = config.getGameInfo();
        // Without GameInfo the seven role fields are left out of the map entirely, so they are
        // neither sent nor signed.
        if (gameInfo != null) {
            params.put("serverId", gameInfo.getServerId());
            params.put("serverName", gameInfo.getServerName());
            params.put("roleId", gameInfo.getRoleId());
            params.put("roleName", gameInfo.getRoleName());
            params.put("roleLevel", gameInfo.getRoleLevel());
            params.put("vipLevel", gameInfo.getVipLevel());
            params.put("gameVersion", gameInfo.getGameVersion());
        }
        post(context, "pay/create", params, callback, new Parser<PayInfo>() {
            @Override
            public PayInfo parse(JSONObject data) throws JSONException {
                return PayInfo.fromJson(data);
            }
        });
    }

    private static <T> void post(final Context context, final String path, final Map<String, String> params,
                                 final ResultCallback<T> callback, final Parser<T> parser) {
        // The call returns at once; the reply and both callbacks run on the executor's thread.
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    SdkParams sdkParams = SdkCore.getInstance().getSdkParams(context);
                    // The caller's map is modified in place, gaining the common fields.
                    params.put("appId", String.valueOf(sdkParams.getAppId()));
                    params.put("packetId", String.valueOf(sdkParams.getPacketId()));
                    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    // sign is computed after appId, packetId and timestamp are in the map, so all
                    // three are covered. For example, an init call with appId=7, packetId=3 and
                    // timestamp=1000 hashes "appId=7&packetId=3&timestamp=1000" followed by the
                    // signKey.
                    params.put("sign", sign(params, String.valueOf(sdkParams.getSignKey())));
                    // This is plain concatenation, so apiUrl must end with its own separator:
                    // "base/" plus "init" gives "base/init".
                    String url = DomainManager.getInstance().getConfig().getApiUrl() + path;
                    LogUtils.d(TAG, "request: %s %s", url, params);
                    String body = doPost(url, params);
                    LogUtils.d(TAG, "response: %s %s", path, body);
                    JSONObject json = new JSONObject(body);
                    // A missing or non-numeric code falls back to ERROR_RESPONSE, and the message
                    // is then "" because optString returns "" for a missing key.
                    int code = json.optInt("code", ERROR_RESPONSE);
                    if (code != 0) {
                        callback.onFail(new ExError(code, json.optString("msg")));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    // A missing or non-object data field becomes an empty object, so the parsers
                    // fill in their defaults.
                    result = parser.parse(data == null ? new JSONObject() : data);
                } catch (IOException e) {
                    LogUtils.w(TAG, "request fail: " + path, e);
                    callback.onFail(new ExError(ERROR_NETWORK, "network error: " + e.getMessage()));
                    return;
                } catch (Exception e) {
                    LogUtils.w(TAG, "bad response: " + path, e);
                    callback.onFail(new ExError(ERROR_RESPONSE, "bad response: " + e.getMessage()));
                    return;
                }
                // onSuccess is called outside the try, so an exception it throws is not turned
                // into onFail; it escapes to the executor.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Null values are sent as "" (and signed as "").
     */
    static String sign(Map<String, String> params, String signKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by case-sensitive String order, so the HashMap's iteration order
        // does not affect the digest.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Skipping the "sign" key keeps the digest independent of any sign already present in
            // the map.
            if (!"sign".equals(entry.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The key is appended with no separator: "a=1&b=2" with key K hashes "a=1&b=2K".
        return md5(sb.append(signKey).toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned, so -1 becomes 255 and then "ff"; the 16
                // digest bytes give 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // IllegalStateException is not an IOException, so post reports this as ERROR_RESPONSE.
            throw new IllegalStateException(e);
        }
    }

    private static String doPost(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Keys and values are URL-encoded here, while sign used the raw values; the field order
        // follows the HashMap and is arbitrary.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream finishes the request body before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any other status, including other 2xx codes, fails as ERROR_NETWORK, and the error
            // body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int len;
                // Reads in 4 KB chunks until end of stream, then decodes the whole body at once as
                // UTF-8.
                while ((len = in.read(b)) != -1) {
                    buf.write(b, 0, len);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the non-200 exception.
            conn.disconnect();
        }
    }
}
