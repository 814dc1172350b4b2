package com.lorneren.core;

import android.content.Context;

import com.lorneren.bean.AppConfig;
import com.lorneren.bean.InitData;
import com.lorneren.channel.EwChannel;
import com.lorneren.channel.open.IChannel;
import com.lorneren.open.InitConfig;
import com.lorneren.open.UserInfo;
import com.lorneren.util.MetaDataUtils;

/**
 * SuperSDK 核心：保存 SDK 参数、渠道、登录用户、初始化数据和平台APP配置
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();

    private IChannel channel;
    private InitConfig initConfig;
    /**
     * Built on first use and rebuilt after setInitConfig.
     */
    private SdkParams sdkParams;
    private volatile InitData initData;
    private volatile AppConfig appConfig;
    private volatile UserInfo userInfo;

    public static SdkCore getInstance() {
        return instance;
    }

    private SdkCore() {
    }

    /**
     * The one channel of this build, created on first use.
     */
    public synchronized IChannel getChannel() {
        if (channel == null) {
            channel = new EwChannel();
        }
        return channel;
    }

    public synchronized void setInitConfig(InitConfig config) {
        initConfig = config;
        sdkParams = null;
    }

    /**
     * @param ctx any context; only its application's meta-data is read (null gives the defaults)
     */
    public synchronized SdkParams getSdkParams(Context ctx) {
        if (sdkParams != null) {
            return sdkParams;
        }
        InitConfig config = initConfig == null ? new InitConfig(null, null, null) : initConfig;
        SdkParams params = new SdkParams(config.getAppId(), config.getSignKey(), config.getPacketId(),
                MetaDataUtils.getBoolean(ctx, "SUPER_DEBUG", false),
                MetaDataUtils.getString(ctx, "SUPER_CHANNEL_EXTRA"));
        // Without a context the meta-data defaults were used, so they are not kept.
        if (ctx != null) {
            sdkParams = params;
        }
        return params;
    }

    /**
     * null until init has fetched it.
     */
    public InitData getInitData(Context ctx) {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    /**
     * null until init has fetched it.
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * The user of the last login or account switch; null before.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
