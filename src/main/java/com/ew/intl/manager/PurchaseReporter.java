/*
 * Sends each SDK event (sign-up, login, role creation, tutorial, purchase start and success,
 * level-up, other) to three trackers: AppsFlyerTracker, FacebookTracker and FirebaseTracker. Every
 * public method logs on the caller's thread, then forwards the event in a ThreadPool task, so the
 * caller returns at once. Errors are handled in three ways. Purchase events wrap each tracker on
 * its own. Sign-up and login wrap all three together. Role, tutorial, level-up and other events
 * have no catch. The only shared state is the level-up config, loaded lazily.
 */
package com.ew.intl.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ew.intl.appsflyer.AppsFlyerTracker;
import com.ew.intl.bean.LevelUpConfig;
import com.ew.intl.facebook.FacebookTracker;
import com.ew.intl.firebase.FirebaseTracker;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.CollectInfo;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseReporter {
    private static final String TAG = LogUtil.makeLogTag("AnalyticsManager");
    /**
     * Loaded on the first onLevelUp call that has a non-empty level, then kept for the rest of the
     * process.
     */
    private static LevelUpConfig levelUpConfig; // 升级配置

    /**
     * Empty body; nothing is sent to any tracker at init or exit.
     */
    public static void onAppInit(Context context) {
    }

    public static void onAppExit(Context context) {
    }

    /**
     * 注册/登录完成统计
     *
     * @param context     上下文
     * @param accountType 账号类型
     */
    public static void onSignUpFinish(final Context context, final int accountType) {
        LogUtil.d(TAG, "onSignUpFinish: accountType: " + accountType);
        // Tracker calls run on a pool thread; the caller only waits for the log line and the
        // submit.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The numeric type becomes a label, for example 3 gives "Facebook" and 42
                    // gives "Unknown". The same label goes to all three trackers.
                    String name = getPlatformName(accountType);
                    // Af
                    AppsFlyerTracker.getInstance().onSignUp(context, name);
                    // Fb
                    FacebookTracker.getInstance().onSignUp(context, name);
                    // Firebase
                    FirebaseTracker.getInstance(context).onSignUp(context, name);
                } catch (Exception e) {
                    // All three calls share one try, so an exception from the first tracker skips
                    // the other two.
                    LogUtil.w(TAG, "onSignUpFinish error: ", e);
                }
            }
        });
    }

    /**
     * 登录游戏
     *
     * @param context     上下文
     * @param collectInfo 为{@link CollectInfo}, 请参考该类
     */
    public static void onLoginGame(final Context context, CollectInfo collectInfo) {
        LogUtil.d(TAG, "onLoginGame");
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Firebase is given the label for -1, which hits the default branch and is always
                // "Unknown". The other two trackers get no label.
                try {
                    // Af
                    AppsFlyerTracker.getInstance().onLogin(context);
                    // Fb
                    FacebookTracker.getInstance().onLogin(context);
                    // Firebase
                    FirebaseTracker.getInstance(context).onLogin(context, getPlatformName(-1));
                } catch (Exception e) {
                    LogUtil.w(TAG, "onLoginGame error: ", e);
                }
            }
        });
    }

    /**
     * 创建角色
     *
     * @param collectInfo 为{@link CollectInfo}, 请参考该类
     */
    public static void onRoleCreate(final CollectInfo collectInfo) {
        // No context is passed in, so Firebase is reached through ActivityHelper.getContext(). The
        // task has no catch, so an exception from one tracker stops the trackers after it.
        LogUtil.d(TAG, "onRoleCreate: info: " + collectInfo);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // AF
                AppsFlyerTracker.getInstance().onRoleCreate();
                // FB
                FacebookTracker.getInstance().onRoleCreate();
                // Firebase
                FirebaseTracker.getInstance(ActivityHelper.getContext()).onRoleCreate();
            }
        });
    }

    /**
     * 如果有新手流程，就在新手流程完成之后进行调用
     *
     * @param context     上下文
     * @param collectInfo 为{@link CollectInfo}, 请参考该类
     */
    public static void onTutorialComplete(final Context context, final CollectInfo collectInfo) {
        // A null collectInfo is sent as an empty extra string to all three trackers.
        LogUtil.d(TAG, "onTutorialComplete info: " + collectInfo);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Af
                AppsFlyerTracker.getInstance().onTutorialComplete(context, collectInfo == null ? "" : collectInfo.getExtra());
                // FB
                FacebookTracker.getInstance().onTutorialComplete(context, collectInfo == null ? "" : collectInfo.getExtra());
                // Firebase
                FirebaseTracker.getInstance(context).onTutorialComplete(context, collectInfo == null ? "" : collectInfo.getExtra());
            }
        });
    }

    /**
     * 点击购买，发起支付
     *
     * @param context 上下文
     */
    public static void onPurchaseStart(final Context context,
                                       final String price,
                                       final String currency,
                                       final String sku,
                                       final String cpProductId,
                                       final String cpOrder) {
        LogUtil.d(TAG, "onPurchaseStart: ctx: " + context + ", price: " + price + ", currency: " + currency
                + ", productId: " + sku + ", productName: " + cpProductId + ", cpOrder: " + cpOrder);
        // Each tracker has its own try, so a failure in one still lets the others run. Only
        // Firebase gets a timestamp, taken when the task runs rather than when this method was
        // called.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // AF
                    AppsFlyerTracker.getInstance().onPurchaseStart(context, price, currency, sku, cpProductId, cpOrder);
                } catch (Exception e) {
                    LogUtil.w(TAG, "onPurchaseStart error: ", e);
                }
                try {
                    // Fb
                    FacebookTracker.getInstance().onPurchaseStart(context, price, currency, sku, cpProductId, cpOrder);
                } catch (Exception e) {
                    LogUtil.w(TAG, "onPurchaseStart error: ", e);
                }
                try {
                    // Firebase
                    FirebaseTracker.getInstance(context).onPurchaseStart(context, price, currency, sku, cpProductId, cpOrder, getCurrentTime());
                } catch (Exception e) {
                    LogUtil.w(TAG, "onPurchaseStart error: ", e);
                }
            }
        });
    }

    /**
     * 购买结束
     *
     * @param context 上下文
     */
    public static void onPurchaseSuccess(final Context context,
                                         final String price,
                                         final String currency,
                                         final String cpProductId,
                                         final String sku,
                                         final String sdkOrder,
                                         final String thirdOrder) {
        // The signature takes cpProductId before sku, but every tracker below receives sku before
        // cpProductId. Keep that order in mind when adding a tracker.
        LogUtil.d(TAG, "onPurchaseSuccess: ctx: " + context + ", price: " + price + ", currency: " + currency +
                ", cpProductId: " + cpProductId + ", sku: " + sku + ", sdkOrder: " + sdkOrder + ", thirdOrder: " + thirdOrder);

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Taken once per task, so all three trackers get the same timestamp string.
                final String date = getCurrentTime();
                try {
                    // AF
                    AppsFlyerTracker.getInstance().onPurchaseSuccess(context, price, currency, sku, cpProductId, sdkOrder, thirdOrder, date);
                } catch (Exception e) {
                    // Logs the exception's string form only; the stack trace is not passed to the
                    // logger.
                    LogUtil.w(TAG, "onPurchaseSuccess AF error: " + e);
                }
                try {
                    // Fb
                    FacebookTracker.getInstance().onPurchaseSuccess(context, price, currency, sku, cpProductId, sdkOrder, thirdOrder, date);
                } catch (Exception e) {
                    LogUtil.w(TAG, "onPurchaseSuccess FB error: " + e);
                }
                try {
                    // Firebase
                    FirebaseTracker.getInstance(context).onPurchaseSuccess(context, price, currency, sku, cpProductId, sdkOrder, thirdOrder, date);
                } catch (Exception e) {
                    LogUtil.w(TAG, "onPurchaseSuccess Firebase error: " + e);
                }
            }
        });
    }

    /**
     * 用户达到配置中指定的关卡时所进行的打点统计
     *
     * @param context 上下文
     * @param level   等级或关卡编号
     */
    public static void onLevelUp(final Context context, final String level) {
        LogUtil.d(TAG, "onLevelUp: ctx: " + context + ", level: " + level);
        // An empty level returns before the config is ever loaded.
        if (TextUtils.isEmpty(level)) {
            return;
        }
        if (levelUpConfig == null) {
            levelUpConfig = LevelUpConfig.load();
        }
        LogUtil.d(TAG, "load level_up_config: " + levelUpConfig);
        // Only levels listed in the config are reported. A null result means the level is not
        // configured and no event is sent. The trackers get the mapped integer, not the raw level
        // string.
        final Integer levelInt = levelUpConfig.getLevel(level);
        if (levelInt == null) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String s = String.valueOf(levelInt);
                AppsFlyerTracker.getInstance().onLevelUp(context, s);
                FacebookTracker.getInstance().onLevelUp(context, s);
                FirebaseTracker.getInstance(context).onLevelUp(context, s);
            }
        });
    }

    /**
     * 其他事件
     *
     * @param context     上下文
     * @param collectInfo 为{@link CollectInfo}, 请参考该类
     */
    public static void onOtherEvent(final Context context, final CollectInfo collectInfo) {
        LogUtil.d(TAG, "onOtherEvent: ctx: " + context + ", info: " + collectInfo);
        // Checked on the caller's thread; the task reads getExtra again when it runs.
        if (collectInfo == null || TextUtils.isEmpty(collectInfo.getExtra())) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppsFlyerTracker.getInstance().onOtherEvent(context, collectInfo.getExtra());
                FacebookTracker.getInstance().onOtherEvent(context, collectInfo.getExtra());
                FirebaseTracker.getInstance(context).onOtherEvent(context, collectInfo.getExtra());
            }
        });
    }

    /**
     * Builds a new formatter on every call because SimpleDateFormat is not thread-safe and callers
     * run on pool threads. The result is a 24-hour local time string in the default locale.
     */
    private static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Maps account type codes to tracker labels. Unmatched codes, including the -1 used by
     * onLoginGame, return "Unknown".
     */
    private static String getPlatformName(int accountType) {
        switch (accountType) {
            case 1:
                return "Google";
            case 2:
                return "GameCenter";
            case 3:
                return "Facebook";
            case 4:
                return "Twitter";
            case 5:
                return "Huawei";
            case 6:
                return "Apple";
            case 7:
                return "LINE";
            case 8:
                return "Naver";
            case 100:
                return "Plat";
            case -2:
                return "Inheritance";
            default:
                return "Unknown";
        }
    }
}
