/*
 * Connects the channel calls to the com.ew.intl SDK. Init fetches the ew init data, while login
 * and switch both open PlatLoginActivity and get their answer in onActivityResult. The switching
 * flag tells those two answers apart. Pay goes through OrderManager, and game events go through
 * PurchaseReporter. Product queries, customer service, the user center and the Cafe community are
 * handed to their ew counterparts.
 */
package com.lorneren.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.intl.bean.AccountInfo;
import com.ew.intl.bean.InitData;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.cafe.CafeManager;
import com.ew.intl.config.AppConfig;
import com.ew.intl.google.GooglePayManager;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.manager.AccountDatabase;
import com.ew.intl.manager.OrderManager;
import com.ew.intl.manager.PayManager;
import com.ew.intl.manager.PurchaseReporter;
import com.ew.intl.manager.UiCallbacks;
import com.ew.intl.open.Callback;
import com.ew.intl.open.EwSkuDetails;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.PayResult;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.ui.activity.CommonWebActivity;
import com.ew.intl.ui.activity.InheritanceSettingActivity;
import com.ew.intl.ui.activity.PlatLoginActivity;
import com.ew.intl.util.ResourceUtils;
import com.lorneren.channel.open.ChannelExitListener;
import com.lorneren.channel.open.ChannelInitConfig;
import com.lorneren.channel.open.ChannelInitListener;
import com.lorneren.channel.open.ChannelInitResult;
import com.lorneren.channel.open.ChannelLogUtils;
import com.lorneren.channel.open.ChannelLoginListener;
import com.lorneren.channel.open.ChannelPayConfig;
import com.lorneren.channel.open.ChannelPayListener;
import com.lorneren.channel.open.ChannelPayResult;
import com.lorneren.channel.open.ChannelUserInfo;
import com.lorneren.channel.open.ChannelUtils;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.GameInfo;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ew 平台渠道：账号、Google Play 支付、统计、继承码、客服和 Cafe 都由 com.ew.intl 提供
 * <p>
 * Replies read the listener fields of LoggingChannel when they arrive, so the latest call's listener
 * is answered.
 */
public class EwChannel extends LoggingChannel {

    private static final String TAG = ChannelLogUtils.makeLogTag("EwChannel");

    /**
     * PurchaseReporter 账号类型：ew 平台账号
     */
    private static final int ACCOUNT_TYPE_PLAT = 100;
    /**
     * CommunityInfo platform value that openCommunity sends to CafeManager; any other value, or a
     * null CommunityInfo, goes to the parent.
     */
    private static final int COMMUNITY_CAFE = 6;

    /**
     * True from doSwitchAccount until the login screen answers, so its login counts as the switch.
     */
    private boolean switching;

    @Override
    public void onAppCreate(Context ctx) {
        super.onAppCreate(ctx);
        // Both are set up at app creation, before any Activity-level channel call.
        ActivityHelper.init(ctx);
        PurchaseReporter.onAppInit(ctx);
    }

    /**
     * The ew server's init data is the key of the saved-account and purchase-record files, so init
     * succeeds only once it is fetched.
     */
    @Override
    public void doInit(Activity activity, ChannelInitConfig channelInitConfig, ChannelInitListener channelInitListener) {
        super.doInit(activity, channelInitConfig, channelInitListener);
        CafeManager.getInstance().init(activity);
        // Success and failure follow only this fetch; on failure, only the ExError's message
        // reaches the listener.
        UiCallbacks.fetchInitData(getContext(), new Callback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                callbackInitSuccess(initListener, new ChannelInitResult(null));
            }

            @Override
            public void onError(ExError error) {
                ChannelLogUtils.w(TAG, "doInit: fetchInitData failed: " + error);
                callbackInitFailed(initListener, error.getMsg());
            }
        });
    }

    @Override
    public void doLogin(final Activity activity, ChannelLoginListener listener) {
        super.doLogin(activity, listener);
        // Cleared here so that a switch whose login screen never answered is not reported as a
        // switch on the next plain login.
        switching = false;
        ChannelUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer comes back through onActivityResult with REQUEST_LOGIN.
                PlatLoginActivity.start(activity);
            }
        });
    }

    @Override
    public void doSwitchAccount(final Activity act) {
        super.doSwitchAccount(act);
        switching = true;
        // The switch notice goes out before the new login screen opens; the new user arrives later
        // through onActivityResult.
        callbackSwitchAccount();
        ChannelUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatLoginActivity.start(act);
            }
        });
    }

    /**
     * Handles the login screen's answer: a signed-in user is passed on, saved in the account list,
     * reported, and its unconsumed purchases are recovered; any other answer is a cancel.
     */
    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Returns false for other request codes, so the result is treated as not handled by this
        // channel.
        if (requestCode != PlatLoginActivity.REQUEST_LOGIN) {
            return false;
        }
        // The flag is read and cleared before any callback, so a cancelled switch also ends switch
        // mode.
        boolean switched = switching;
        switching = false;
        // A result code other than RESULT_LOGIN_OK, a missing Intent, or a missing extra all give
        // null and count as a cancel.
        PlatUserData user = resultCode == PlatLoginActivity.RESULT_LOGIN_OK && data != null
                ? (PlatUserData) data.getSerializableExtra(PlatLoginActivity.EXTRA_USER_INFO) : null;
        if (user == null) {
            callbackLoginCanceled(mLoginListener);
            return true;
        }
        ChannelUserInfo info = new ChannelUserInfo(user.getUserId(), user.getToken(), user.getTimestamp(),
                user.getSign(), user.getUserName());
        // Both paths send the same user info; only the callback differs.
        if (switched) {
            callbackSwitchAccountSuccess(mLoginListener, info);
        } else {
            callbackLoginSuccess(mLoginListener, info);
        }
        Context ctx = getContext();
        // Saving, reporting and order recovery run after the game has been given the user.
        new AccountDatabase(ctx).saveAccount(new AccountInfo(user.getUserId(), user.getUserName()));
        PurchaseReporter.onSignUpFinish(ctx, ACCOUNT_TYPE_PLAT);
        PayManager.consumeOrder(ctx, user.getUserId());
        return true;
    }

    @Override
    protected void queryProducts(Activity activity, List<String> productIds, final ProductQueringListener listener) {
        GooglePayManager.queryProductList(activity, productIds, new SimpleCallback<List<EwSkuDetails>>() {
            @Override
            public void callback(List<EwSkuDetails> details) {
                List<ProductInfo> products = new ArrayList<>();
                // A null detail list is reported as an empty product list, not as an error.
                for (int i = 0; details != null && i < details.size(); i++) {
                    EwSkuDetails sku = details.get(i);
                    products.add(new ProductInfo(sku.getSku(), sku.getPrice(), sku.getPriceCurrencyCode(), sku.getTitle()));
                }
                ChannelLogUtils.d(TAG, "queryProducts: %s", products);
                callbackQueryProductListFinished(listener, products);
            }
        });
    }

    /**
     * Google Play reports a user cancel with the same error code as a failure; only the message
     * (ew_pay_canceled with billing code 1) tells them apart.
     */
    @Override
    public void doPay(Activity activity, ChannelPayConfig channelPayConfig, ChannelPayListener channelPayListener) {
        super.doPay(activity, channelPayConfig, channelPayListener);
        PayConfig payConfig = new PayConfig();
        payConfig.setProductId(channelPayConfig.getProductId());
        payConfig.setProductName(channelPayConfig.getProductName());
        payConfig.setPrice(channelPayConfig.getPrice());
        payConfig.setCurrency(channelPayConfig.getCurrency());
        payConfig.setOrder(channelPayConfig.getOrder());
        payConfig.setMark(channelPayConfig.getMark());
        GameInfo gameInfo = channelPayConfig.getGameInfo();
        if (gameInfo != null) {
            // Only the server and role ids and names are copied from GameInfo.
            payConfig.setServerId(gameInfo.getServerId());
            payConfig.setServerName(gameInfo.getServerName());
            payConfig.setRoleId(gameInfo.getRoleId());
            payConfig.setRoleName(gameInfo.getRoleName());
        }
        // The purchase start is reported before the order is placed, so it is reported even when
        // startPay fails.
        PurchaseReporter.onPurchaseStart(getContext(), payConfig.getPrice(), payConfig.getCurrency(),
                payConfig.getProductId(), payConfig.getProductName(), payConfig.getOrder());
        OrderManager.getInstance().startPay(activity, payConfig, new Callback<PayResult>() {
            @Override
            public void onSuccess(PayResult result) {
                callbackPaySuccess(payListener, new ChannelPayResult(result.getCpOrder(), result.getProductId(),
                        result.getPrice(), result.getCurrency(), result.getGoogleOrder()));
            }

            @Override
            public void onError(ExError error) {
                ChannelLogUtils.w(TAG, "doPay: " + error);
                // The match is exact against the resource formatted for the current context, so a
                // null or any other message counts as a failure.
                String canceled = ResourceUtils.getFormattedString(getContext(), "ew_pay_canceled", "1");
                if (canceled.equals(error.getMsg())) {
                    callbackPayCanceled(payListener);
                } else {
                    callbackPayFailed(payListener, error.getMsg());
                }
            }
        });
    }

    /**
     * Event types as SdkPlatform maps the game's data types; other types are only logged.
     */
    @Override
    public void doCollectInfo(Activity activity, CollectInfo collectInfo) {
        super.doCollectInfo(activity, collectInfo);
        Context ctx = getContext();
        // Only extra is copied into the ew CollectInfo. Level up passes the raw extra, and app
        // exit passes nothing.
        com.ew.intl.open.CollectInfo info = new com.ew.intl.open.CollectInfo();
        info.setExtra(collectInfo.getExtra());
        // For example, type 2 sends extra to onLevelUp, while type 4 falls to the default branch
        // and is only logged.
        switch (collectInfo.getEventType()) {
            case 0:
                PurchaseReporter.onRoleCreate(info);
                break;
            case 1:
                PurchaseReporter.onLoginGame(ctx, info);
                break;
            case 2:
                PurchaseReporter.onLevelUp(ctx, collectInfo.getExtra());
                break;
            case 3:
                PurchaseReporter.onAppExit(ctx);
                break;
            case 101:
                PurchaseReporter.onTutorialComplete(ctx, info);
                break;
            case 108:
                PurchaseReporter.onOtherEvent(ctx, info);
                break;
            default:
                ChannelLogUtils.w(TAG, "doCollectInfo: unknown event type " + collectInfo.getEventType());
        }
    }

    /**
     * 继承码设置（需要已登录的 ew 用户）
     */
    @Override
    public void doEnterUserCenter(final Activity activity, GameInfo gameInfo) {
        super.doEnterUserCenter(activity, gameInfo);
        ChannelUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InheritanceSettingActivity.start(activity);
            }
        });
    }

    @Override
    public void doGetCustomService(final Activity activity, GameInfo gameInfo) {
        super.doGetCustomService(activity, gameInfo);
        ChannelUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page title comes from the ew_customer_service string and the URL from the
                // activity's locale config.
                CommonWebActivity.start(activity, ResourceUtils.getString(activity, "ew_customer_service"),
                        AppConfig.getInstance().getLocaleConfig(activity).getCustomerServiceUrl(), false);
            }
        });
    }

    @Override
    public void openCommunity(final Activity activity, CommunityInfo communityInfo) {
        // The parent is skipped on the Cafe path, so only the Cafe is opened.
        if (communityInfo != null && communityInfo.getPlatform() == COMMUNITY_CAFE) {
            ChannelLogUtils.d(TAG, "openCommunity: cafe");
            ChannelUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CafeManager.getInstance().launchCafe(activity);
                }
            });
        } else {
            super.openCommunity(activity, communityInfo);
        }
    }

    /**
     * ew has no exit dialog: exit is confirmed at once.
     */
    @Override
    public void doExit(Activity activity, ChannelExitListener channelExitListener) {
        super.doExit(activity, channelExitListener);
        // Exit is confirmed through exitListener right after the parent call, with no user prompt.
        callbackExit(exitListener);
    }
}
