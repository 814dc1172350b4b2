/*
 * Transparent screen that recovers the signed-in user's unconsumed Google purchases: it hosts
 * GooglePayClient.queryAndConsumeRecords (saved records are validated again, owned purchases are
 * validated and consumed) and closes when that is done.
 */
package com.ew.intl.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ew.intl.bean.UserData;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.activity.BaseActivity;
import com.ew.intl.util.LogUtil;

public class GooglePayRecordValidateActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag("GooglePayRecordActivity");

    /**
     * The user is only written to the log; the intent carries no extras, so the screen works on
     * whatever queryAndConsumeRecords finds itself.
     */
    public static void start(Context context, UserData user) {
        LogUtil.d(TAG, "start: user: " + user);
        Intent intent = new Intent(context, GooglePayRecordValidateActivity.class);
        // Android requires a new task when a screen is started from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Success and error both close the screen; an error is only logged and reaches no other
        // caller.
        GooglePayClient.queryAndConsumeRecords(this, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtil.d(TAG, "queryAndConsumeRecords: done");
                finish();
            }

            @Override
            public void onError(ExError error) {
                LogUtil.w(TAG, "queryAndConsumeRecords: " + error);
                finish();
            }
        });
    }

    @Override
    protected boolean needsTitleBar() {
        // No title bar is shown over this screen.
        return false;
    }
}
