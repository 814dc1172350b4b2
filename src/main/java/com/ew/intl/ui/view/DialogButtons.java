/*
 * One button of an SDKDialog: its text and what a click does.
 */
package com.ew.intl.ui.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.ew.intl.config.AppConfig;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.ui.activity.CommonWebActivity;
import com.ew.intl.util.ResourceUtils;

public class DialogButtons {
    final String text;
    final DialogInterface.OnClickListener listener;

    private DialogButtons(String text, DialogInterface.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    /**
     * An "OK" button that runs the listener.
     */
    public static DialogButtons fromListener(DialogInterface.OnClickListener listener) {
        return new DialogButtons(ResourceUtils.getString(ActivityHelper.getContext(), "ew_sure"), listener);
    }

    /**
     * A "Customer service" button that opens the customer-service page of the locale config.
     */
    public static DialogButtons customerService(final Activity activity) {
        final String title = ResourceUtils.getString(ActivityHelper.getContext(), "ew_customer_service");
        return new DialogButtons(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String url = AppConfig.getInstance().getLocaleConfig(activity).getCustomerServiceUrl();
                CommonWebActivity.start(activity, title, url, false);
            }
        });
    }
}
