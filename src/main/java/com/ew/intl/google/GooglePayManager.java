/*
 * Forwards the SDK's Google purchase calls and keeps a static, app-wide map from product id to
 * SdkProductInfo. Product queries and purchase start go to GooglePayClient, and record validation
 * goes to GooglePayRecordValidateActivity. Private helpers pick one product entry from a list by
 * Google product id or by price, and deliver callback results on the UI thread. When an error
 * message is empty, those helpers fill it in from ErrorMessages using the error code.
 */
package com.ew.intl.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ew.intl.api.ErrorMessages;
import com.ew.intl.bean.SdkProductInfo;
import com.ew.intl.bean.UserData;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.EwSkuDetails;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Google Pay 管理类 */
public class GooglePayManager {

    private static final String TAG = LogUtil.makeLogTag("GooglePayManager");

    // 本地 map 保存商品id对应的商品信息
    private static Map<String, SdkProductInfo> productInfoMap;

    /**
     * 获取商品信息map
     */
    public static Map<String, SdkProductInfo> getProductInfoMap() {
        // The map is created on first access, so callers of getProductInfoMap never receive null.
        if (productInfoMap == null) {
            productInfoMap = new HashMap<>();
        }
        return productInfoMap;
    }

    /** 获取内部商品 */
    private static SdkProductInfo getProductInfo(String productId) {
        // Null or empty ids return null without touching the map.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        return getProductInfoMap().get(productId);
    }


    // ----------------- API -----------------

    /**
     * 查询Google商品列表。
     * @param productIdList 商品id列表
     * @param callback 结果回调
     */
    public static void queryProductList(Activity activity, List<String> productIdList,
            SimpleCallback<List<EwSkuDetails>> callback) {
        LogUtil.d(TAG, "queryGoogleProductList: activity: " + activity
                + ", productIdList: " + productIdList + ", callback: " + callback);
        GooglePayClient.queryProductList(activity, productIdList, callback);
    }

    /**
     * 启动支付流程。
     *
     * @param payConfig 支付参数
     * @param callback  支付启动回调
     */
    public static void startPurchase(Activity activity, PayConfig payConfig,
            Callback<Void> callback) {
        // Purchase start is routed through GooglePayClient.requestPreRegistrationReward with the
        // same activity, config and callback.
        GooglePayClient.requestPreRegistrationReward(activity, payConfig, callback);
    }

    /**
     * 启动记录验证
     * @param activity 上下文
     * @param loginUser 登录用户数据
     */
    public static void startRecordValidation(Context activity, UserData loginUser) {
        GooglePayRecordValidateActivity.start(activity, loginUser);
    }

    /**
     * 请求获取指定的GooglePay 信息
     *
     * @param goodsList 商品列表
     */
    private static SdkProductInfo getGooglePayInfo(Context context, PayConfig payConfig,
            List<SdkProductInfo> goodsList) {
        // Null config or an empty list yields null after a warning, so callers get one null result
        // for every kind of miss.
        if (payConfig == null) {
            LogUtil.w(TAG, "getGooglePayInfo: 商品信息为空");
            return null;
        }

        if (goodsList == null || goodsList.isEmpty()) {
            LogUtil.w(TAG, "getGooglePayInfo: 商品列表为空");
            return null;
        }

        List<SdkProductInfo> filterList;

        // 根据 商品id 筛选
        filterList = filterByProductId(payConfig.getProductId(), goodsList);
        if (filterList == null || filterList.isEmpty()) {
            LogUtil.w(TAG, "getGooglePayInfo: 商品列表中不存在该商品Id");
            return null;
        }

        // With duplicates the first match in list order wins, so [A(p1), C(p1)] returns A.
        return filterList.get(0);
    }

    /** 根据 商品id 筛选支付信息 */
    private static List<SdkProductInfo> filterByProductId(String productId,
            List<SdkProductInfo> goodsList) {
        // An empty or null input gives null, while a non-empty input with no match gives an empty
        // list; getGooglePayInfo treats both as not found.
        if (goodsList == null || goodsList.isEmpty()) {
            return null;
        }
        List<SdkProductInfo> list = new ArrayList<>();
        for (SdkProductInfo info : goodsList) {
            // 根据商品id筛选
            if (info.getGoogleProductId().equals(productId)) {
                list.add(info);
            }
        }
        return list;
    }

    /** 根据 商品价格 筛选支付信息 */
    private static List<SdkProductInfo> filterByPrice(String price, List<SdkProductInfo> goodsList) {
        // Price is compared as an exact string, so "0.99" and "0.990" do not match; an empty price
        // returns null.
        if (TextUtils.isEmpty(price) || goodsList == null || goodsList.isEmpty()) {
            return null;
        }
        List<SdkProductInfo> list = new ArrayList<>();
        for (SdkProductInfo info : goodsList) {
            // 根据价格筛选
            if (info.getPrice().equals(price)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * UI线程通知成功
     */
    private static <T> void notifySuccess(final T result, final Callback<T> callback) {
        // A null callback is ignored, so no Runnable is posted.
        if (callback == null) {
            return;
        }
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * UI线程通知错误
     */
    private static <T> void notifyError(final Context context, final ExError error, final Callback<T> callback) {
        if (callback == null) {
            return;
        }
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is resolved inside the UI-thread Runnable. A non-empty message is
                // kept as is; otherwise the text for the error code is looked up with the captured
                // context.
                error.setMsg(StringUtils.isEmpty(error.getMsg()) ? ErrorMessages.getMessage(context, error.getCode()) : error.getMsg());
                callback.onError(error);
            }
        });
    }

}
