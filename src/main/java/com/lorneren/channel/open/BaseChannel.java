/*
 * Keeps the application context and the login listener shared by channel implementations, and
 * gives them null-guarded helpers that forward results to listeners. onAppCreate must run before
 * getContext or getChannelExtra, since mCtx is null until then. The init, login, pay, share,
 * review, exit and agreement helpers call the listener directly on the caller's thread, while the
 * bind, finished, success and fail helpers hand the call to ThreadUtils.runOnUiThread. Each helper
 * does nothing when its listener is null.
 */
package com.lorneren.channel.open;

import android.app.Activity;
import android.content.Context;

import com.lorneren.manager.ThreadUtils;
import com.lorneren.core.SdkCore;
import com.lorneren.open.AgreementListener;
import com.lorneren.open.BindListener;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.SimpleCallback;
import com.lorneren.open.SuperCallback;

import java.util.List;

/**
 * 渠道基本回调类
 */
public abstract class BaseChannel implements IChannel {
    /**
     * Holds the application context, not the Activity or Context passed in; null until onAppCreate
     * runs.
     */
    private Context mCtx;
    /**
     * Set by doLogin and read by callbackSwitchAccount, which takes no listener argument.
     */
    protected ChannelLoginListener mLoginListener;

    protected Context getContext() {
        return mCtx;
    }

    @Override
    public void onAppCreate(Context ctx) {
        // Calling getApplicationContext on the argument means a null ctx throws here.
        mCtx = ctx.getApplicationContext();
    }

    @Override
    public void doLogin(Activity activity, ChannelLoginListener listener) {
        mLoginListener = listener;
    }

    protected String getChannelExtra() {
        // Reads the SdkCore params through mCtx, so call it only after onAppCreate.
        return SdkCore.getInstance().getSdkParams(mCtx).getChannelExtra();
    }

    /**
     * Calls onSuccess synchronously on whatever thread the channel is on, like the other listener
     * helpers down to callbackAgreementDisagreed.
     */
    protected void callbackInitSuccess(ChannelInitListener initListener, ChannelInitResult result) {
        if (initListener != null) {
            initListener.onSuccess(result);
        }
    }

    protected void callbackInitFailed(ChannelInitListener initListener, String error) {
        if (initListener != null) {
            initListener.onFailed(error);
        }
    }

    protected void callbackLoginSuccess(ChannelLoginListener loginListener, ChannelUserInfo channelUserInfo) {
        if (loginListener != null) {
            loginListener.onSuccess(channelUserInfo);
        }
    }

    protected void callbackLoginCanceled(ChannelLoginListener loginListener) {
        if (loginListener != null) {
            loginListener.onCancel();
        }
    }

    protected void callbackLoginFailed(ChannelLoginListener loginListener, String error) {
        if (loginListener != null) {
            loginListener.onFailed(error);
        }
    }

    /**
     * Uses the listener from the latest doLogin instead of a parameter; no-op when no login has
     * been requested yet.
     */
    protected void callbackSwitchAccount() {
        if (mLoginListener != null) {
            mLoginListener.onSwitchAccount();
        }
    }

    protected void callbackSwitchAccountSuccess(ChannelLoginListener loginListener, ChannelUserInfo channelUserInfo) {
        if (loginListener != null) {
            loginListener.onSwitchAccountSuccess(channelUserInfo);
        }
    }

    protected void callbackQueryProductListFinished(ProductQueringListener listener, List<ProductInfo> list) {
        if (listener != null) {
            listener.onQueryFinished(list);
        }
    }

    protected void callbackPaySuccess(ChannelPayListener channelPayListener, ChannelPayResult result) {
        if (channelPayListener != null) {
            channelPayListener.onSuccess(result);
        }
    }

    protected void callbackPayCanceled(ChannelPayListener channelPayListener) {
        if (channelPayListener != null) {
            channelPayListener.onCancel();
        }
    }

    protected void callbackPayFailed(ChannelPayListener channelPayListener, String error) {
        if (channelPayListener != null) {
            channelPayListener.onFail(error);
        }
    }

    protected void callbackShareSuccess(ChannelShareListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void callbackShareCanceled(ChannelShareListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    protected void callbackShareFailed(ChannelShareListener listener, String error) {
        if (listener != null) {
            listener.onFail(error);
        }
    }

    protected void callbackReview(ReviewListener listener) {
        if (listener != null) {
            listener.onClickReview();
        }
    }

    protected void callbackReviewNextTime(ReviewListener listener) {
        if (listener != null) {
            listener.onClickNextTime();
        }
    }

    protected void callbackReviewRefuse(ReviewListener listener) {
        if (listener != null) {
            listener.onClickRefused();
        }
    }

    protected void callbackExit(ChannelExitListener channelExitListener) {
        if (channelExitListener != null) {
            channelExitListener.onExit();
        }
    }

    protected void callbackAgreementAgreed(AgreementListener agreementListener) {
        if (agreementListener != null) {
            agreementListener.onAgree();
        }
    }

    protected void callbackAgreementDisagreed(AgreementListener agreementListener) {
        if (agreementListener != null) {
            agreementListener.onDisagree();
        }
    }

    /**
     * From here on, each helper posts through ThreadUtils.runOnUiThread instead of calling the
     * listener inline; the listener and data are final so the runnable can capture them.
     */
    protected void callbackBindSuccess(final BindListener bindListener) {
        if (bindListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindListener.onSuccess();
                }
            });
        }
    }

    protected void callbackBindFail(final BindListener bindListener) {
        if (bindListener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindListener.onFail();
                }
            });
        }
    }

    /**
     * Hands data to a SimpleCallback's single callback method; used when the result has no
     * separate failure path.
     */
    protected <T> void callbackFinished(final SimpleCallback<T> callback, final T data) {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(data);
                }
            });
        }
    }

    protected <T> void callbackSuccess(final SuperCallback<T> callback, final T data) {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * Sends only a string error, with no numeric code; LoggingChannel passes an empty string here
     * for its default failures.
     */
    protected <T> void callbackFail(final SuperCallback<T> callback, final String error) {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(error);
                }
            });
        }
    }
}
