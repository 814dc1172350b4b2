/*
 * Static facade the game calls for every SDK feature; each call resolves to the one channel held
 * by SdkCore. onCreate must come first: it stores the application context and sets up the crash
 * handler, ThreadUtils, PrefsStore and SDKConfigs, which later calls such as payment depend on.
 * Login results become UserInfo kept in SdkCore. Pay and product queries first ask the SuperSDK
 * server through PayDispatcher, then the channel, and map the answers back to the game's ids.
 * Login and pay success wait for PopupMsgManager popups when an app config is present.
 */
package com.lorneren.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorneren.api.ResultCallback;
import com.lorneren.bean.PayInfo;
import com.lorneren.bean.ProductInfo2;
import com.lorneren.channel.open.ChannelExitListener;
import com.lorneren.channel.open.ChannelLoginListener;
import com.lorneren.channel.open.ChannelPayConfig;
import com.lorneren.channel.open.ChannelPayListener;
import com.lorneren.channel.open.ChannelPayResult;
import com.lorneren.channel.open.ChannelUserInfo;
import com.lorneren.channel.open.IChannel;
import com.lorneren.core.SdkCore;
import com.lorneren.manager.CrashHandler;
import com.lorneren.manager.InitManager;
import com.lorneren.manager.PayDispatcher;
import com.lorneren.manager.PopupMsgManager;
import com.lorneren.manager.SDKConfigs;
import com.lorneren.manager.ThreadUtils;
import com.lorneren.util.LogUtils;
import com.lorneren.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SuperSDK 对游戏的静态入口
 * <p>
 * Init, login, pay and product queries add the SuperSDK server steps around the channel; every
 * other call goes to the channel method of the same name.
 */
public class SuperSDK {

    private static final String TAG = LogUtils.makeLogTag("SuperSDK");

    /**
     * Application context from the last setup, read and written only under the SuperSDK class
     * lock.
     */
    private static Context appContext;

    private static IChannel channel() {
        return SdkCore.getInstance().getChannel();
    }

    /**
     * The first call of an application sets up the application-level parts (the crash handler
     * only once per process); every call tells the channel.
     */
    public static void onCreate(Activity activity) {
        synchronized (SuperSDK.class) {
            Context app = activity.getApplicationContext();
            // This is an identity check. Later onCreate calls from activities of the same
            // application skip the setup; only a different application context runs it again.
            if (appContext != app) {
                if (appContext == null) {
                    // Runs only while no context has been seen, so even a changed context does not
                    // install the crash handler a second time.
                    CrashHandler.getInstance().init(app);
                }
                appContext = app;
                // These run before channel().onAppCreate, so the utilities already hold the new
                // context when the channel starts.
                ThreadUtils.init(app);
                PrefsStore.init(app);
                SDKConfigs.initInstance(app);
                channel().onAppCreate(app);
            }
        }
        // Runs for every activity, outside the lock, including activities of an application
        // already set up.
        channel().onCreate(activity);
    }

    public static void doInit(Activity activity, InitConfig config, InitListener listener) {
        // InitManager stores the config and runs the whole asynchronous chain, so this call
        // returns before init ends.
        InitManager.init(activity, config, listener);
    }

    public static void doLogin(final Activity activity, final LoginListener listener) {
        channel().doLogin(activity, new ChannelLoginListener() {
            @Override
            public void onSuccess(ChannelUserInfo info) {
                // The user is stored in SdkCore before the popups, so getUserInfo is already set
                // while they show.
                final UserInfo user = keepUser(info);
                // Type 1 means login popups. The game hears of success only after they finish, or
                // at once when there is no app config.
                showPopups(activity, 1, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(user);
                    }
                });
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(String error) {
                listener.onFailed(error);
            }

            @Override
            public void onSwitchAccount() {
                listener.onSwitchAccount();
            }

            @Override
            public void onSwitchAccountSuccess(ChannelUserInfo info) {
                // Account-switch success also replaces the stored user, but shows no popups.
                listener.onSwitchAccountSuccess(keepUser(info));
            }
        });
    }

    /**
     * The SuperSDK server makes the order first: its reply names the order, the store product
     * (extra) and the mark that travel with the payment.
     */
    public static void doPay(final Activity activity, final PayConfig config, final PayListener listener) {
        PayDispatcher.fetchPayInfo(activity, config, new ResultCallback<PayInfo>() {
            @Override
            public void onSuccess(final PayInfo info) {
                LogUtils.d(TAG, "doPay: payInfo: %s", info);
                // Type 2 means pay popups. They come after the server order and before the channel
                // payment starts.
                showPopups(activity, 2, new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty extra falls back to the game's own productId, so the
                        // store is then asked for the id the game used.
                        String storeId = info.getExtra() == null || info.getExtra().isEmpty()
                                ? config.getProductId() : info.getExtra();
                        // Combines the game's price, name, currency and GameInfo with the server's
                        // order, extra and mark.
                        ChannelPayConfig payConfig = new ChannelPayConfig(config.getPrice(), storeId,
                                config.getProductName(), info.getOrder(), config.getCurrency(), info.getExtra(),
                                info.getMark(), config.getGameInfo());
                        startChannelPay(activity, config, payConfig, listener);
                    }
                });
            }

            @Override
            public void onFail(ExError error) {
                // A server failure ends the payment with its message, and the channel is never
                // called.
                listener.onFail(error.getMsg());
            }
        });
    }

    private static void startChannelPay(final Activity activity, final PayConfig config,
                                        final ChannelPayConfig payConfig, final PayListener listener) {
        final ChannelPayListener payListener = new ChannelPayListener() {
            @Override
            public void onSuccess(ChannelPayResult result) {
                LogUtils.d(TAG, "pay success: %s", result);
                // cpOrder and productId come from the game's config, so the game sees its own ids.
                // Only price and currency come from the channel.
                listener.onSuccess(new PayResult(config.getCpOrder(), config.getProductId(),
                        result.getPrice(), result.getCurrency()));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error);
            }
        };
        // With the pre-check switched off, payment starts at once and preCZ is never called.
        if (!SDKConfigs.getInstance().isEnablePreCzCallback()) {
            channel().doPay(activity, payConfig, payListener);
            return;
        }
        channel().preCZ(activity, payConfig, new SimpleCallback<Integer>() {
            @Override
            public void callback(Integer code) {
                // 0 lets the payment go on; any other answer stops it.
                if (code != null && code == 0) {
                    channel().doPay(activity, payConfig, payListener);
                } else {
                    // For example, code 3 gives the message "preCZ: 3", and a null code gives
                    // "preCZ: null".
                    listener.onFail("preCZ: " + code);
                }
            }
        });
    }

    /**
     * The game asks with its own product ids; the channel is asked with the store ids the SuperSDK
     * server maps them to, and each answer is named back with the game's id. Ids the server does
     * not know are left out.
     */
    public static void doQueryProductList(final Activity activity, List<String> productIds,
                                          final ProductQueringListener listener) {
        PayDispatcher.fetchProductInfos(activity, productIds, new ResultCallback<Map<String, ProductInfo2>>() {
            @Override
            public void onSuccess(Map<String, ProductInfo2> result) {
                // Maps store id to game id from the server reply. When two entries share a store
                // id, HashMap.put keeps the last one.
                final Map<String, String> gameIds = new HashMap<>();
                for (ProductInfo2 info : result.values()) {
                    gameIds.put(info.getRealProductId(), info.getCpProductId());
                }
                // The channel is asked only with store ids, in HashMap order, which need not
                // follow the game's list.
                channel().doQueryProductList(activity, new ArrayList<>(gameIds.keySet()), new ProductQueringListener() {
                    @Override
                    public void onQueryFinished(List<ProductInfo> products) {
                        List<ProductInfo> named = new ArrayList<>();
                        // A null product list ends the loop at once, so the game gets an empty
                        // list rather than null.
                        for (int i = 0; products != null && i < products.size(); i++) {
                            ProductInfo product = products.get(i);
                            // Matching uses the id the channel returned. A product whose id is not
                            // a key of the map is dropped.
                            if (gameIds.containsKey(product.getProductId())) {
                                // The ProductInfo is renamed in place to the game's id before it
                                // is passed on.
                                product.setProductId(gameIds.get(product.getProductId()));
                                named.add(product);
                            }
                        }
                        listener.onQueryFinished(named);
                    }
                });
            }

            @Override
            public void onFail(ExError error) {
                LogUtils.w(TAG, "doQueryProductList: %s", error);
                // On server failure the game gets null, unlike the possibly empty list after a
                // channel answer.
                listener.onQueryFinished(null);
            }
        });
    }

    public static void doSwitchAccount(Activity activity) {
        channel().doSwitchAccount(activity);
    }

    public static void doCollectInfo(Activity activity, CollectInfo collectInfo) {
        channel().doCollectInfo(activity, collectInfo);
    }

    public static void doEnterUserCenter(Activity activity, GameInfo gameInfo) {
        channel().doEnterUserCenter(activity, gameInfo);
    }

    public static void doGetCustomService(Activity activity, GameInfo gameInfo) {
        channel().doGetCustomService(activity, gameInfo);
    }

    public static void gotoReview(Activity activity, ReviewListener listener) {
        channel().gotoReview(activity, listener);
    }

    public static void openCommunity(Activity activity, CommunityInfo communityInfo) {
        channel().openCommunity(activity, communityInfo);
    }

    public static void doExit(Activity activity, final ExitListener listener) {
        // The channel's listener is wrapped so the game's ExitListener does not depend on channel
        // types.
        channel().doExit(activity, new ChannelExitListener() {
            @Override
            public void onExit() {
                listener.onExit();
            }
        });
    }

    public static void onBackPressed(Activity activity) {
        channel().onBackPressed(activity);
    }

    public static void onStart(Activity activity) {
        channel().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        channel().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        channel().onResume(activity);
    }

    public static void onPause(Activity activity) {
        channel().onPause(activity);
    }

    public static void onStop(Activity activity) {
        channel().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        channel().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        channel().onNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The account and pay screens answer through here.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The channel's handled flag is dropped; the game gets no return value.
        channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    private static UserInfo keepUser(ChannelUserInfo info) {
        // Every field of the channel result is copied one to one, and no value is checked.
        UserInfo user = new UserInfo();
        user.setOpenId(info.getOpenId());
        user.setToken(info.getToken());
        user.setTimestamp(info.getTimestamp());
        user.setSign(info.getSign());
        user.setUsername(info.getUsername());
        // Overwrites any earlier user, both on login and on account switch.
        SdkCore.getInstance().setUserInfo(user);
        return user;
    }

    /**
     * Type 1 login popups, type 2 pay popups. Without the app config (init not done) there is
     * nothing to show and next runs at once.
     */
    private static void showPopups(Activity activity, int type, final Runnable next) {
        // A null app config means init has not stored it yet, so no popups are shown and next runs
        // on this thread before showPopups returns.
        if (SdkCore.getInstance().getAppConfig() == null) {
            next.run();
            return;
        }
        PopupMsgManager.getInstance().show(activity, type, new SimpleCallback<Void>() {
            @Override
            public void callback(Void data) {
                // Continues the login or pay flow once PopupMsgManager reports the popups of this
                // type done.
                next.run();
            }
        });
    }
}
