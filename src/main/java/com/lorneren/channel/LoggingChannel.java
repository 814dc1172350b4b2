/*
 * Gives a channel a default for every method: most only write a debug log of their arguments, some
 * keep the caller's listener in a field, and some complete it at once with a fixed result. doInit,
 * doPay, doShare and doExit only store their listener, so a subclass that overrides them must
 * later pass that field to a BaseChannel callback helper to complete the request. queryProducts,
 * handleReview, prepareAdVideo and playAdVideoWithParam are hooks that the public entry points
 * call after logging, so subclasses can replace the behaviour and keep the logging. The notify
 * helpers hand results to ChannelUtils.runOnUiThread instead of calling the listener on the
 * caller's thread.
 */
package com.lorneren.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorneren.channel.open.BaseChannel;
import com.lorneren.channel.open.ChannelExitListener;
import com.lorneren.channel.open.ChannelInitConfig;
import com.lorneren.channel.open.ChannelInitListener;
import com.lorneren.channel.open.ChannelLogUtils;
import com.lorneren.channel.open.ChannelLoginListener;
import com.lorneren.channel.open.ChannelPayConfig;
import com.lorneren.channel.open.ChannelPayListener;
import com.lorneren.channel.open.ChannelShareListener;
import com.lorneren.channel.open.ChannelUtils;
import com.lorneren.interfaces.Callback;
import com.lorneren.open.AgreementListener;
import com.lorneren.open.BindConfig;
import com.lorneren.open.BindListener;
import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.GameInfo;
import com.lorneren.open.PlayAdVideoListener;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ResultInfo;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.ServerInfo;
import com.lorneren.open.ShareConfig;
import com.lorneren.open.SimpleCallback;
import com.lorneren.open.SuperCallback;
import com.lorneren.open.TranslationConfig;
import com.lorneren.open.TranslationResult;

import java.util.Arrays;
import java.util.List;

/**
 * 默认通道抽象类
 */
public abstract class LoggingChannel extends BaseChannel {
    /**
     * One tag shared by every log line in this class, built once through
     * ChannelLogUtils.makeLogTag.
     */
    private static final String TAG = ChannelLogUtils.makeLogTag("Channel");

    /**
     * Listeners kept from the latest matching call so a subclass can finish the request
     * asynchronously; each new call overwrites the previous one, and nothing in this class clears
     * them.
     */
    protected ChannelInitListener initListener;
    protected ChannelPayListener payListener;
    protected ChannelShareListener shareListener;
    protected ChannelExitListener exitListener;
    protected ReviewListener reviewListener;
    protected ProductQueringListener productQueryListener;

    @Override
    public void onAppCreate(Context ctx) {
        // The super call must come first: it stores the application context that getContext and
        // getChannelExtra read, and both depend on it.
        super.onAppCreate(ctx);
        ChannelLogUtils.d(TAG, "onAppCreate() called with: ctx = [" + ctx + "]");
    }

    @Override
    public void showFirstEnterGameAgreement(Activity activity, AgreementListener agreementListener) {
        ChannelLogUtils.d(TAG, "showFirstEnterGameAgreement() called with: activity = [" + activity + "], agreementListener = [" + agreementListener + "]");
        // Reports agreement at once on the calling thread without showing anything; a null
        // listener is skipped by callbackAgreementAgreed.
        callbackAgreementAgreed(agreementListener);
    }

    @Override
    public void changeLanguage(Activity activity, int language) {
        ChannelLogUtils.d(TAG, "changeLanguage() called with: activity = [" + activity + "], language = [" + language + "]");
    }

    @Override
    public void doInit(Activity activity, ChannelInitConfig channelInitConfig, final ChannelInitListener channelInitListener) {
        ChannelLogUtils.d(TAG, "doInit() called with: activity = [" + activity + "], channelInitConfig = [" + channelInitConfig + "], channelInitListener = [" + channelInitListener + "]");
        // Only stores the listener; nothing here calls callbackInitSuccess or callbackInitFailed,
        // so a subclass must do so using initListener.
        initListener = channelInitListener;
    }

    @Override
    public void doQueryProductList(Activity activity, List<String> productIds, ProductQueringListener productQueringListener) {
        ChannelLogUtils.d(TAG, "doQueryProductList() called with: activity = [" + activity + "], list = [" + productIds + "], productQueringListener = [" + productQueringListener + "]");
        productQueryListener = productQueringListener;
        // Store first, then delegate, so an override of queryProducts can also reach
        // productQueryListener.
        queryProducts(activity, productIds, productQueringListener);
    }

    /**
     * 查询商品详情
     */
    protected void queryProducts(Activity activity, List<String> productIds, ProductQueringListener productQueringListener) {
        // The default finishes with a null list, not an empty one, so listeners must accept null.
        callbackQueryProductListFinished(productQueringListener, null);
    }

    @Override
    public void doLogin(Activity activity, ChannelLoginListener listener) {
        // The super call already puts the listener in mLoginListener, which callbackSwitchAccount
        // reads later.
        super.doLogin(activity, listener);
        ChannelLogUtils.d(TAG, "doLogin() called with: activity = [" + activity + "], listener = [" + listener + "]");
        mLoginListener = listener;
    }

    @Override
    public void preCZ(Activity activity, ChannelPayConfig payConfig, SimpleCallback<Integer> callback) {
        // Reports 0 to the callback at once on the calling thread; a null callback makes this a
        // no-op.
        if (callback != null) {
            callback.callback(0);
        }
    }

    @Override
    public void doPay(Activity activity, ChannelPayConfig channelPayConfig, ChannelPayListener channelPayListener) {
        ChannelLogUtils.d(TAG, "doPay() called with: activity = [" + activity + "], channelPayConfig = [" + channelPayConfig + "], channelPayListener = [" + channelPayListener + "]");
        // Stores the listener without reporting any result; completion is left to a subclass
        // through callbackPaySuccess, callbackPayCanceled or callbackPayFailed.
        payListener = channelPayListener;
    }

    @Override
    public void doCollectInfo(Activity activity, CollectInfo collectInfo) {
        ChannelLogUtils.d(TAG, "doCollectInfo() called with: activity = [" + activity + "], collectInfo = [" + collectInfo + "]");
    }

    @Override
    public void doEnterUserCenter(Activity activity, GameInfo gameInfo) {
        ChannelLogUtils.d(TAG, "doEnterUserCenter() called with: activity = [" + activity + "], gameInfo = [" + gameInfo + "]");
    }

    @Override
    public void doGetCustomService(Activity activity, GameInfo gameInfo) {
        ChannelLogUtils.d(TAG, "doGetCustomService() called with: activity = [" + activity + "], gameInfo = [" + gameInfo + "]");
    }

    @Override
    public void gotoReview(Activity act, ReviewListener listener) {
        ChannelLogUtils.d(TAG, "gotoReview() called with: activity = [" + act + "], reviewListener = [" + listener + "]");
        reviewListener = listener;
        // The default handleReview answers with callbackReviewRefuse, so the listener gets
        // onClickRefused synchronously unless a subclass overrides it.
        handleReview(act, listener);
    }

    protected void handleReview(Activity act, ReviewListener listener) {
        callbackReviewRefuse(listener);
    }

    @Override
    public void openCommunity(Activity activity, CommunityInfo communityInfo) {
        ChannelLogUtils.d(TAG, "openCommunity() called with: activity = [" + activity + "], communityInfo = [" + communityInfo + "]");
    }

    @Override
    public void openOfficial(Activity activity, GameInfo gameInfo) {
        ChannelLogUtils.d(TAG, "openOfficial() called with: activity = [" + activity + "], gameInfo = [" + gameInfo + "]");
    }

    @Override
    public void doSwitchAccount(Activity act) {
        ChannelLogUtils.d(TAG, "doSwitchAccount() called with: activity = [" + act + "]");
    }

    @Override
    public boolean hasSwitchAccount(Context ctx) {
        ChannelLogUtils.d(TAG, "hasSwitchAccount() called with: context = [" + ctx + "]");
        // Always returns true here, even though doSwitchAccount in this class only logs.
        return true;
    }

    @Override
    public boolean hasUserCenter(Context ctx) {
        ChannelLogUtils.d(TAG, "hasUserCenter() called with: context = [" + ctx + "]");
        // Always returns true here, even though doEnterUserCenter in this class only logs.
        return true;
    }

    @Override
    public void doShare(Activity activity, ShareConfig shareConfig, ChannelShareListener channelShareListener) {
        ChannelLogUtils.d(TAG, "doShare() called with: activity = [" + activity + "], shareConfig = [" + shareConfig + "], channelShareListener = [" + channelShareListener + "]");
        // Stores the listener only; no share result is sent from this class.
        shareListener = channelShareListener;
    }

    @Override
    public boolean enableSuperShare() {
        return true;
    }

    @Override
    public void doExit(Activity activity, final ChannelExitListener channelExitListener) {
        ChannelLogUtils.d(TAG, "doExit() called with: activity = [" + activity + "], channelExitListener = [" + channelExitListener + "]");
        // Stores the listener only; callbackExit is never called here, so onExit depends on a
        // subclass.
        exitListener = channelExitListener;
    }

    @Override
    public void bindTwitter(Activity activity, Callback<Void> callback) {
        // Logs only: the callback is never invoked in this class.
        ChannelLogUtils.d(TAG, "bindTwitter() called with: activity = [" + activity + "], callback = [" + callback + "]");
    }

    @Override
    public void translate(Activity activity, TranslationConfig translationConfig, SimpleCallback<TranslationResult> simpleCallback) {
        // Logs only: simpleCallback is never invoked in this class.
        ChannelLogUtils.d(TAG, "translate() called with: activity = [" + activity + "], translationConfig = [" + translationConfig + "], simpleCallback = [" + simpleCallback + "]");
    }

    @Override
    public void loadAdVideo(Activity activity) {
        // The overload without a key forwards null as adSpaceKey.
        loadAdVideo(activity, null);
    }

    @Override
    public void loadAdVideo(Activity activity, String adSpaceKey) {
        ChannelLogUtils.d(TAG, "loadAdVideo: " + adSpaceKey);
        // Loading has no result callback; prepareAdVideo is an empty hook for subclasses.
        prepareAdVideo(activity, adSpaceKey);
    }

    protected void prepareAdVideo(Activity activity, String adSpaceKey) {

    }

    @Override
    public void playAdVideo(Activity activity, PlayAdVideoListener playAdVideoListener) {
        // The overload without a key forwards null as adSpaceKey.
        playAdVideo(activity, null, playAdVideoListener);
    }

    @Override
    public void playAdVideo(final Activity activity, String adSpaceKey, final PlayAdVideoListener playAdVideoListener) {
        ChannelLogUtils.d(TAG, "playAdVideo activity: " + activity + ", param: " + adSpaceKey + ", listener: " + playAdVideoListener);
        playAdVideoWithParam(activity, adSpaceKey, playAdVideoListener);
    }

    protected void playAdVideoWithParam(Activity activity, String adSpaceKey, final PlayAdVideoListener playAdVideoListener) {
        // The default reports onFail through ChannelUtils.runOnUiThread; a null listener makes it
        // a no-op.
        if (playAdVideoListener != null) {
            ChannelUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playAdVideoListener.onFail();
                }
            });
        }
    }

    @Override
    public String getCurrentZone() {
        return "";
    }

    @Override
    public void doBind(Activity act, BindConfig bindConfig, BindListener listener) {
        // Binding fails by default; callbackBindFail hands onFail to ThreadUtils.runOnUiThread
        // rather than calling it directly.
        callbackBindFail(listener);
    }

    @Override
    public void doGetServerInfo(Activity act, SuperCallback<ServerInfo> callback) {
        // Fails by default through callbackFail with an empty error string; the callback is
        // posted, not called inline.
        callbackFail(callback, "");
    }

    @Override
    public void switchZone(Activity act, String zone, SuperCallback<Void> callback) {
        // Fails by default just like doGetServerInfo; the requested zone is ignored.
        callbackFail(callback, "");
    }

    @Override
    public void onCreate(Activity activity) {
        ChannelLogUtils.d(TAG, "onCreate() called with: activity = [" + activity + "]");
    }

    @Override
    public void onResume(Activity activity) {
        ChannelLogUtils.d(TAG, "onResume() called with: activity = [" + activity + "]");
    }

    @Override
    public void onStart(Activity activity) {
        ChannelLogUtils.d(TAG, "onStart() called with: activity = [" + activity + "]");
    }

    @Override
    public void onRestart(Activity activity) {
        ChannelLogUtils.d(TAG, "onRestart() called with: activity = [" + activity + "]");
    }

    @Override
    public void onPause(Activity activity) {
        ChannelLogUtils.d(TAG, "onPause() called with: activity = [" + activity + "]");
    }

    @Override
    public void onStop(Activity activity) {
        ChannelLogUtils.d(TAG, "onStop() called with: activity = [" + activity + "]");
    }

    @Override
    public void onDestroy(Activity activity) {
        ChannelLogUtils.d(TAG, "onDestroy() called with: activity = [" + activity + "]");
    }

    @Override
    public void onBackPressed(Activity activity) {
        ChannelLogUtils.d(TAG, "onBackPressed() called with: activity = [" + activity + "]");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only the activity goes into the log line; the intent is left out.
        ChannelLogUtils.d(TAG, "onNewIntent() called with: activity = [" + activity + "]");
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelLogUtils.d(TAG, "onActivityResult() called with: activity = [" + activity + "], requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], intent = [" + data + "]");
        // Logs and returns false in every case, whatever the request and result codes.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ChannelLogUtils.d(TAG, "onRequestPermissionsResult() called with: activity = [" + activity + "], requestCode = [" + requestCode + "], permissions = [" + Arrays.toString(permissions) + "], grantResults = [" + Arrays.toString(grantResults) + "]");
    }

    /**
     * Null-guarded helper for Callback: data is captured in a final variable so the runnable
     * passed to ChannelUtils.runOnUiThread can deliver it to onSuccess.
     */
    protected <T> void notifySuccess(final Callback<T> cb, final T data) {
        if (cb != null) {
            ChannelUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(data);
                }
            });
        }
    }

    /**
     * Unlike BaseChannel.callbackFail, this helper passes a numeric code as well as the message to
     * onFail.
     */
    protected <T> void notifyFail(final Callback<T> cb, final int code, final String msg) {
        if (cb != null) {
            ChannelUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.onFail(code, msg);
                }
            });
        }
    }

    /**
     * Delivers a ResultInfo through a SimpleCallback's single callback method instead of separate
     * success and fail paths.
     */
    protected <T> void notifyResult(final SimpleCallback<ResultInfo<T>> cb, final ResultInfo<T> result) {
        if (cb != null) {
            ChannelUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.callback(result);
                }
            });
        }
    }
}
