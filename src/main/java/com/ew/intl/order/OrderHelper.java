/*
 * Drives a user-facing check for unfinished orders. checkUnhandledOrders rejects an invalid
 * Activity, refuses while a one-minute cooldown is active, and otherwise asks the user to confirm.
 * On confirmation, performCheck shows a loading indicator and hands off to the store-specific
 * OrderHandler chosen by createHandler. Every path ends in finishCheck, which delivers a Result on
 * the UI thread. Only paths that actually ran a handler clear the processing flag and restart the
 * cooldown.
 */
package com.ew.intl.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.Result;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.ui.activity.BaseActivity;
import com.ew.intl.ui.view.LoadingDialog;
import com.ew.intl.ui.view.SDKDialog;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.ResourceUtils;

public class OrderHelper {

    private static final String TAG = LogUtil.makeLogTag("OrderHelper");

    /**
     * Used only as the argument formatted into the wait tip; the cooldown length is set separately
     * in startCountdown.
     */
    private static final int WAIT_MINUTES = 1;

    private static volatile OrderHelper instance;
    private CountDownTimer countDownTimer;
    /**
     * Set when performCheck starts and cleared only by finishCheck with startTimer true. A second
     * performCheck while it is set reports a failed Result at once and starts nothing.
     */
    private boolean processing;
    /**
     * True from startCountdown until the timer's onFinish one minute later. While it is true,
     * checkUnhandledOrders answers with the wait message and does not check.
     */
    private boolean timerActive;

    private OrderHelper() {
    }

    public static OrderHelper getInstance() {
        if (instance == null) {
            synchronized (OrderHelper.class) {
                if (instance == null) {
                    instance = new OrderHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检查未处理订单
     *
     * @param showDialog 是否显示提示
     */
    public void checkUnhandledOrders(final Activity activity, final boolean showDialog, final SimpleCallback<Result<Void>> callback) {
        // An invalid Activity gets a failure Result titled with ew_tips. The processing flag and
        // the timer are left untouched.
        if (!ActivityHelper.isActivityValid(activity)) {
            LogUtil.w(TAG, "Invalid Activity: " + activity);
            finishCheck(callback, new Result<Void>(null, 0, false, getString("ew_tips"), "Invalid Activity"), false);
            return;
        }
        final String title = getString("ew_check_unhandled_order_title");
        // 限制重复调用
        if (timerActive) {
            final String message = formatString("ew_check_unhandled_order_later_tip", WAIT_MINUTES);
            // With showDialog, the Result is delivered only after the user taps the alert button;
            // without it, the Result is delivered immediately.
            if (showDialog) {
                SDKDialog.showAlert(activity, title, message, getString("ew_sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishCheck(callback, new Result<Void>(null, 0, false, title, message), false);
                    }
                });
            } else {
                finishCheck(callback, new Result<Void>(null, 0, false, title, message), false);
            }
            return;
        }
        // 确认后开始检查
        final String message = getString("ew_check_unhandled_order_tip");
        // The confirmation is shown whether or not showDialog is set. The first listener reports a
        // failed Result and starts nothing, and the second runs the check.
        SDKDialog.showConfirm(activity, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishCheck(callback, new Result<Void>(null, 0, false, title, message), false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                performCheck(activity, showDialog, callback);
            }
        });
    }

    private void performCheck(final Activity activity, final boolean showDialog, final SimpleCallback<Result<Void>> callback) {
        if (processing) {
            LogUtil.w(TAG, "正在处理, 请勿重复...");
            finishCheck(callback, new Result<Void>(null, 0, false, getString("ew_check_unhandled_order_title"), "Check in progress"), false);
            return;
        }
        processing = true;
        showLoading(activity);
        // A new handler is chosen on every check, so the store decision is made per call.
        OrderHandler handler = createHandler();
        handler.handle(activity, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The loading indicator is hidden first. Both outcomes report with startTimer
                // true, which clears processing and starts the cooldown.
                hideLoading(activity);
                // data true means the handler found and processed orders and selects the finish
                // texts; false selects the no-order texts. Both report a successful Result.
                final String title = getString(data ? "ew_check_unhandled_order_finish_title" : "ew_no_unhandled_order_title");
                final String message = getString(data ? "ew_check_unhandled_order_finish_tip" : "ew_no_unhandled_order_tip");
                if (showDialog) {
                    SDKDialog.showAlert(activity, title, message, getString("ew_sure"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishCheck(callback, new Result<Void>(null, 0, true, title, message), true);
                        }
                    });
                } else {
                    finishCheck(callback, new Result<Void>(null, 0, true, title, message), true);
                }
            }

            @Override
            public void onError(ExError e) {
                hideLoading(activity);
                final String title = getString("ew_check_unhandled_order_title");
                // The handler's ExError message is formatted into ew_check_unhandled_order_fail so
                // the user sees the cause.
                final String message = formatString("ew_check_unhandled_order_fail", e.getMsg());
                if (showDialog) {
                    SDKDialog.showAlert(activity, title, message, getString("ew_sure"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishCheck(callback, new Result<Void>(null, 0, false, title, message), true);
                        }
                    });
                } else {
                    finishCheck(callback, new Result<Void>(null, 0, false, title, message), true);
                }
            }
        });
    }

    /**
     * Restarts the one-minute cooldown. An existing timer is cancelled and reused rather than
     * recreated, and onTick does nothing. For example, a check finishing 30 seconds into a
     * cooldown cancels it, and the wait runs a full minute from that moment.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerActive = false;
        }
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    timerActive = false;
                    LogUtil.w(TAG, "Countdown onFinish");
                }
            };
        }
        timerActive = true;
        countDownTimer.start();
    }

    /**
     * ActivityHelper.isOneStore selects OneStoreOrderHandler, and every other case falls back to
     * GoogleOrderHandler.
     */
    private OrderHandler createHandler() {
        if (ActivityHelper.isOneStore()) {
            return new OneStoreOrderHandler();
        }
        return new GoogleOrderHandler();
    }

    /**
     * startTimer is true only on paths that ran a handler. Cancellations and refusals therefore
     * leave processing and the cooldown as they were. The callback is always posted through
     * ActivityHelper.runOnUiThread, whichever thread calls this.
     */
    private void finishCheck(final SimpleCallback<Result<Void>> callback, final Result<Void> data, boolean startTimer) {
        if (startTimer) {
            processing = false;
            startCountdown();
        }
        if (callback != null) {
            ActivityHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(data);
                }
            });
        }
    }

    /**
     * Resources are looked up by name against ActivityHelper's context, not the Activity passed to
     * the check.
     */
    private String getString(String name) {
        return ResourceUtils.getString(ActivityHelper.getContext(), name);
    }

    private String formatString(String name, Object... args) {
        return ResourceUtils.getFormattedString(ActivityHelper.getContext(), name, args);
    }

    /**
     * A BaseActivity uses its own loading UI, and any other Activity uses the shared
     * LoadingDialog. An invalid Activity gets nothing.
     */
    private static void showLoading(Activity activity) {
        if (ActivityHelper.isActivityValid(activity)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).showLoading();
            } else {
                LoadingDialog.getInstance().show(activity);
            }
        }
    }

    /**
     * Mirrors showLoading's choice so the same kind of indicator that was shown is the one hidden.
     */
    private static void hideLoading(Activity activity) {
        if (ActivityHelper.isActivityValid(activity)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).hideLoading();
            } else {
                LoadingDialog.getInstance().hide();
            }
        }
    }

}
