/*
 * Runs SuperSDK initialisation as a chain of asynchronous steps. The app config is fetched and
 * stored in SdkCore, then the init data, then the channel is initialised with parameters from
 * SdkParams, then notices are shown. Only after all of that is the game's InitListener told of
 * success. Each step starts from the success callback of the one before it, so the order is fixed.
 */
package com.lorneren.manager;

import android.app.Activity;

import com.lorneren.api.ResultCallback;
import com.lorneren.bean.AppConfig;
import com.lorneren.bean.InitData;
import com.lorneren.channel.open.ChannelInitConfig;
import com.lorneren.channel.open.ChannelInitListener;
import com.lorneren.channel.open.ChannelInitResult;
import com.lorneren.core.SdkCore;
import com.lorneren.core.SdkParams;
import com.lorneren.open.ExError;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;
import com.lorneren.open.InitResult;
import com.lorneren.open.SimpleCallback;
import com.lorneren.util.LogUtils;

/**
 * 初始化流程：平台APP配置 → 初始化数据 → 渠道初始化 → 公告 → 回调游戏
 * <p>
 * Lives in com.lorneren.manager because InitDispatcher is package-private. Every step after the
 * first answers on the UI thread; the first failure ends the flow in InitListener.onFailed.
 */
public class InitManager {

    private static final String TAG = LogUtils.makeLogTag("InitManager");

    public static void init(final Activity activity, InitConfig config, final InitListener listener) {
        LogUtils.d(TAG, "init: config: %s", config);
        final SdkCore core = SdkCore.getInstance();
        // This stores the config and clears the cached SdkParams. Without it, initChannel could
        // reuse parameters built from an earlier or missing config.
        core.setInitConfig(config);
        InitDispatcher.fetchAppConfig(activity, new ResultCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig appConfig) {
                // Stored before the next fetch starts. SuperSDK.showPopups treats a null app
                // config as init not done and skips popups.
                core.setAppConfig(appConfig);
                InitDispatcher.fetchInitData(activity, new ResultCallback<InitData>() {
                    @Override
                    public void onSuccess(InitData initData) {
                        core.setInitData(initData);
                        // The channel is initialised only once both server replies are stored in
                        // SdkCore.
                        initChannel(activity, listener);
                    }

                    @Override
                    public void onFail(ExError error) {
                        fail(listener, error);
                    }
                });
            }

            @Override
            public void onFail(ExError error) {
                fail(listener, error);
            }
        });
    }

    private static void initChannel(final Activity activity, final InitListener listener) {
        // Passing the activity lets getSdkParams read the meta-data and cache the result. With a
        // null context, nothing would be cached.
        SdkParams params = SdkCore.getInstance().getSdkParams(activity);
        ChannelInitConfig config = new ChannelInitConfig();
        config.setAppId(params.getAppId());
        // The SDK sign key doubles as the channel's app key.
        config.setAppKey(params.getSignKey());
        config.setPacketId(params.getPacketId());
        config.setExtra(params.getChannelExtra());
        config.setDebug(params.isDebug());
        SdkCore.getInstance().getChannel().doInit(activity, config, new ChannelInitListener() {
            @Override
            public void onSuccess(ChannelInitResult result) {
                LogUtils.d(TAG, "channel init success: %s", result);
                // The game hears of success only after the notice flow calls back, so a notice
                // that never answers holds back init.
                NoticeManager.getInstance().show(activity, new SimpleCallback<Void>() {
                    @Override
                    public void callback(Void data) {
                        listener.onSuccess(new InitResult());
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LogUtils.w(TAG, "channel init failed: " + error);
                // A channel failure passes the channel's own text through unchanged and does not
                // go through fail.
                listener.onFailed(error);
            }
        });
    }

    private static void fail(InitListener listener, ExError error) {
        LogUtils.w(TAG, "init failed: %s", error);
        // Only the message reaches the game; the error code is logged but dropped.
        listener.onFailed(error.getMsg());
    }
}
