/*
 * Reads the app's manifest meta-data once into a process-wide singleton of SDK settings. These are
 * the URL area, pay type, screen orientation, dialog and loading switches, OAID use, sign check,
 * WebView debug and the pre-Cz callback. getInstance fills it from the ThreadUtils context on
 * first use, and initInstance can fill it earlier from a given context. Each flag has its own
 * default passed to MetaDataUtils. Fields are private and set only on that first fill, so values
 * stay fixed once read.
 */
package com.lorneren.manager;

import android.content.Context;

import com.lorneren.util.LogUtils;
import com.lorneren.util.MetaDataUtils;

/**
 * SDK配置
 *
 */
public class SDKConfigs {


    private static final String TAG = LogUtils.makeLogTag("SDKConfigs");

    /**
     * 域名Area，没有配置的话默认为value=1
     */
    private int urlArea;

    /**
     * 屏幕方向
     */
    private String orientation;

    /**
     * 支付方式，没有配置的话默认为value = 4
     */
    private int payType;

    /**
     * SDK初始化过程中是否显示loading框
     */
    private boolean showInitLoading;

    /**
     * SDK初始化失败是否显示对话框
     */
    private boolean showInitFailDialog;

    /**
     * 登录接口返回失败信息时是否显示对话框
     */
    private boolean showLoginFailDialog;

    /**
     * 登录接口返回需要重新登录信息时是否显示对话框
     */
    private boolean showLoginRetryDialog;

    /**
     * SDK调用支付接口的API时是否显示loading框
     */
    private boolean showPayLoading;

    /**
     * 支付时是否显示提示对话框
     */
    private boolean showPayTipsDialog;

    /**
     * 是否使用OAID
     */
    private boolean useOaid;

    /**
     * 是否开启签名校验
     */
    private boolean enableSignCheck;

    /**
     * H5页面是否开启debug参数
     */
    private boolean enableWebViewDebug;

    /**
     * 是否启用预cz回调，默认否，true才启用
     */
    private boolean enablePreCzCallback;

    /**
     * DomainManager appends this number to the domain-config asset name.
     */
    public int getUrlArea() {
        return urlArea;
    }

    /**
     * No default is passed for this key, unlike the other settings.
     */
    public String getOrientation() {
        return orientation;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isShowInitLoading() {
        return showInitLoading;
    }

    public boolean isShowInitFailDialog() {
        return showInitFailDialog;
    }

    public boolean isShowLoginFailDialog() {
        return showLoginFailDialog;
    }

    public boolean isShowLoginRetryDialog() {
        return showLoginRetryDialog;
    }

    public boolean isShowPayLoading() {
        return showPayLoading;
    }

    public boolean isShowPayTipsDialog() {
        return showPayTipsDialog;
    }

    public boolean isUseOaid() {
        return useOaid;
    }

    public boolean isEnableSignCheck() {
        return enableSignCheck;
    }

    public boolean isEnableWebViewDebug() {
        return enableWebViewDebug;
    }

    public boolean isEnablePreCzCallback() {
        return enablePreCzCallback;
    }

    @Override
    public String toString() {
        // Text for logs only; a few labels, such as useOAID, differ in case from the field names.
        return "SDKConfigs{" +
                "urlArea=" + urlArea +
                ", orientation='" + orientation + '\'' +
                ", payType=" + payType +
                ", showInitLoading=" + showInitLoading +
                ", showInitFailDialog=" + showInitFailDialog +
                ", showLoginFailDialog=" + showLoginFailDialog +
                ", showLoginRetryDialog=" + showLoginRetryDialog +
                ", showPayLoading=" + showPayLoading +
                ", showPayTipsDialog=" + showPayTipsDialog +
                ", useOAID=" + useOaid +
                ", enableSignCheck=" + enableSignCheck +
                ", enableWebViewDebug=" + enableWebViewDebug +
                ", enablePreCZCallback=" + enablePreCzCallback +
                '}';
    }

    /**
     * Set only inside initInstance, under the class lock.
     */
    private static SDKConfigs instance;

    public static SDKConfigs getInstance() {
        // Every call takes the class lock through initInstance, even after the instance exists.
        return initInstance(ThreadUtils.getContext());
    }

    /**
     * Meta-data is read only when this call finds the instance null. Later calls return the first
     * values even if a different context is passed. Synchronized, so no caller gets the instance
     * before it is filled.
     */
    public static synchronized SDKConfigs initInstance(Context context) {
        if (instance == null) {
            instance = new SDKConfigs();
            // A null context falls back to ThreadUtils.getContext, so initInstance(null) reads the
            // same source as getInstance.
            Context ctx = context;
            if (ctx == null) {
                ctx = ThreadUtils.getContext();
            }
            instance.urlArea = MetaDataUtils.getInt(ctx, "EW_URL_AREA_ID", 1);
            instance.payType = MetaDataUtils.getInt(ctx, "EW_ORDER_PAY_TYPE", 4);
            instance.orientation = MetaDataUtils.getString(ctx, "SUPER_SCREEN_ORIENTATION");
            // Defaults differ per flag. Init loading, the pay tips dialog, OAID, WebView debug and
            // the pre-Cz callback start off; the failure and retry dialogs, pay loading and sign
            // check start on.
            instance.showInitLoading = MetaDataUtils.getBoolean(ctx, "SHOW_SDK_LOADING", false);
            instance.showInitFailDialog = MetaDataUtils.getBoolean(ctx, "SHOW_INIT_FAIL_DIALOG", true);
            instance.showLoginFailDialog = MetaDataUtils.getBoolean(ctx, "SHOW_LOGIN_FAIL_DIALOG", true);
            instance.showLoginRetryDialog = MetaDataUtils.getBoolean(ctx, "SHOW_RETRY_LOGIN_DIALOG", true);
            instance.showPayLoading = MetaDataUtils.getBoolean(ctx, "SHOW_SDK_PAY_LOADING", true);
            instance.showPayTipsDialog = MetaDataUtils.getBoolean(ctx, "SHOW_PAY_TIPS_DIALOG", false);
            instance.useOaid = MetaDataUtils.getBoolean(ctx, "EW_USE_OAID", false);
            instance.enableSignCheck = MetaDataUtils.getBoolean(ctx, "EW_ENABLE_SIGN_CHECK", true);
            instance.enableWebViewDebug = MetaDataUtils.getBoolean(ctx, "EW_ENABLE_WEB_VIEW_DEBUG", false);
            instance.enablePreCzCallback = MetaDataUtils.getBoolean(ctx, "EW_ENABLE_PRE_CZ_CALLBACK", false);
            // Logged once, on the call that fills the instance.
            LogUtils.d(TAG, "SDKConfigs: " + instance);
        }
        return instance;
    }
}
