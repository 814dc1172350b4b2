/*
 * Transparent pay screen: GooglePayClient needs a BaseActivity, so this screen hosts it for the
 * order that OrderManager holds. The result goes back through PayManager/OrderManager, then the
 * order is released and the screen closes.
 */
package com.ew.intl.google;

import android.os.Bundle;

import com.ew.intl.manager.OrderManager;
import com.ew.intl.manager.PayManager;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.PayResult;
import com.ew.intl.ui.activity.BaseActivity;
import com.ew.intl.util.LogUtil;

public class GooglePayActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag("GooglePayActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayConfig config = OrderManager.getInstance().getPayConfig();
        // Recreated after the order ended (or without one): nothing to pay.
        if (config == null) {
            LogUtil.w(TAG, "onCreate: no order in progress");
            finish();
            return;
        }
        showLoading();
        new GooglePayClient(this).pay(config, new GooglePayClient.PayListener() {
            @Override
            public void onPayStart() {
                // The store's purchase screen is up.
                hideLoading();
            }

            @Override
            public void onPayEnd() {
                // Validation and consumption follow.
                showLoading();
            }

            @Override
            public void onError(ExError error) {
                OrderManager.getInstance().handleError(error);
                close();
            }

            @Override
            public void onSuccess(PayResult result) {
                PayManager.handlePayResult(GooglePayActivity.this, result);
                close();
            }
        });
    }

    private void close() {
        PayManager.release(this);
        finish();
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }
}
