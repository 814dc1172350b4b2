/*
 * The inheritance (account hand-over) flows: signing in on a new device with the id and code set on
 * the old one, and setting the code of the signed-in user. Both go to the ew server through
 * AccountApi, whose callbacks run on the UI thread.
 */
package com.ew.intl.helper;

import android.app.Activity;
import android.content.Context;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.InheritanceResult;
import com.ew.intl.bean.UserData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.util.LogUtil;

public class InheritanceManager {
    private static final String TAG = LogUtil.makeLogTag("InheritanceManager");

    /**
     * On success AccountApi has already stored the new user. On failure with clearDataWhenFail the
     * signed-in user is cleared. The callback is skipped when the activity is gone by then.
     */
    public static void login(final Activity activity, String id, String code, final boolean clearDataWhenFail,
                             final Callback<UserData> callback) {
        AccountApi.inheritanceLogin(id, code, new Callback<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                LogUtil.d(TAG, "login success: " + data);
                if (callback != null && ActivityHelper.isActivityValid(activity)) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(ExError error) {
                LogUtil.w(TAG, "login failed: " + error.getCode() + ", clearDataWhenFail: " + clearDataWhenFail);
                if (clearDataWhenFail) {
                    AppConfig.getInstance().setUserData(null);
                }
                if (callback != null && ActivityHelper.isActivityValid(activity)) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sets the code (6-12 letters and digits, checked by the server) for the signed-in user.
     */
    public static void setInheritanceCode(Context context, String code, Callback<InheritanceResult> callback) {
        LogUtil.d(TAG, "setInheritanceCode: ctx: " + context);
        AccountApi.setInheritanceCode(code, callback);
    }
}
