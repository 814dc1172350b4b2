/*
 * Contract each platform channel fulfils. SuperSDK sends game calls and Activity lifecycle events
 * to the one instance that SdkCore.getChannel returns, and answers come back through the listener
 * given with each call. SuperSDK.onCreate calls onAppCreate with the application context when it
 * first sees a new application, and only then calls onCreate with the activity.
 */
package com.lorneren.channel.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorneren.interfaces.Callback;
import com.lorneren.open.AgreementListener;
import com.lorneren.open.BindConfig;
import com.lorneren.open.BindListener;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.GameInfo;
import com.lorneren.open.PlayAdVideoListener;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ServerInfo;
import com.lorneren.open.ShareConfig;
import com.lorneren.open.SimpleCallback;
import com.lorneren.open.SuperCallback;
import com.lorneren.open.TranslationConfig;
import com.lorneren.open.TranslationResult;

import java.util.List;

/**
 * 渠道接口。BaseChannel holds the callback helpers and LoggingChannel a logging default for every
 * method; a concrete channel overrides what its platform offers.
 */
public interface IChannel {

    /**
     * 应用创建，ctx 不能为 null
     */
    void onAppCreate(Context ctx);

    void showFirstEnterGameAgreement(Activity activity, AgreementListener agreementListener);

    void changeLanguage(Activity activity, int language);

    /**
     * InitManager calls this only after the app config and init data have been fetched and stored.
     * The config carries the app id, the sign key as app key, the packet id, the debug flag and
     * the channel extra, all from SdkParams. Success leads on to the notices and then the game's
     * InitListener.
     */
    void doInit(Activity activity, ChannelInitConfig channelInitConfig, ChannelInitListener channelInitListener);

    /**
     * @param productIds 商店商品ID
     */
    void doQueryProductList(Activity activity, List<String> productIds, ProductQueringListener productQueringListener);

    /**
     * SuperSDK turns each ChannelUserInfo given to this listener into a UserInfo and stores it in
     * SdkCore. This holds for account-switch success as well as for login.
     */
    void doLogin(Activity activity, ChannelLoginListener listener);

    /**
     * 支付前检查，callback 回 0 表示可以继续支付
     */
    void preCZ(Activity activity, ChannelPayConfig payConfig, SimpleCallback<Integer> callback);

    /**
     * Reached only after the SuperSDK server has made the order. When SDKConfigs enables the
     * pre-check, it is also reached only after preCZ has answered 0.
     */
    void doPay(Activity activity, ChannelPayConfig channelPayConfig, ChannelPayListener channelPayListener);

    void doCollectInfo(Activity activity, CollectInfo collectInfo);

    void doEnterUserCenter(Activity activity, GameInfo gameInfo);

    void doGetCustomService(Activity activity, GameInfo gameInfo);

    void gotoReview(Activity act, ReviewListener listener);

    void openCommunity(Activity activity, CommunityInfo communityInfo);

    void openOfficial(Activity activity, GameInfo gameInfo);

    void doSwitchAccount(Activity act);

    boolean hasSwitchAccount(Context ctx);

    boolean hasUserCenter(Context ctx);

    void doShare(Activity activity, ShareConfig shareConfig, ChannelShareListener channelShareListener);

    boolean enableSuperShare();

    /**
     * SuperSDK.doExit wraps this listener and passes onExit on to the game's ExitListener.
     */
    void doExit(Activity activity, ChannelExitListener channelExitListener);

    void bindTwitter(Activity activity, Callback<Void> callback);

    void translate(Activity activity, TranslationConfig translationConfig, SimpleCallback<TranslationResult> simpleCallback);

    void loadAdVideo(Activity activity);

    void loadAdVideo(Activity activity, String adSpaceKey);

    void playAdVideo(Activity activity, PlayAdVideoListener playAdVideoListener);

    void playAdVideo(Activity activity, String adSpaceKey, PlayAdVideoListener playAdVideoListener);

    String getCurrentZone();

    void doBind(Activity act, BindConfig bindConfig, BindListener listener);

    void doGetServerInfo(Activity act, SuperCallback<ServerInfo> callback);

    void switchZone(Activity act, String zone, SuperCallback<Void> callback);

    /**
     * Called on every SuperSDK.onCreate, outside the SuperSDK lock. When onAppCreate runs, it runs
     * first.
     */
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * @return true 表示渠道已处理该结果
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Passed straight through from SuperSDK.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
