/*
 * The shared loading indicator for activities that are not a BaseActivity. show and hide may be
 * called from any thread; the dialog itself is always touched on the main thread.
 */
package com.ew.intl.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.ResourceUtils;

/**
 * Holds at most one ProgressDialog in a single process-wide instance. show and hide both post
 * their work through ActivityHelper.runOnUiThread and go through dismiss, which always clears the
 * field.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity) {
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityHelper.isActivityValid(activity)) {
                    return;
                }
                // A dialog already showing for this same activity is kept, so repeated show calls
                // do not stack dialogs.
                if (null != dialog && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    return;
                }
                // Drops any earlier dialog, such as one owned by another activity, before the new
                // one replaces the field.
                dismiss();
                dialog = new ProgressDialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.setMessage(ResourceUtils.getString(activity, "ew_loading"));
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public void hide() {
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        // The dialog is not dismissed when its owner activity is no longer valid, but the field is
        // still cleared, so the next show starts fresh.
        if (null != dialog && dialog.isShowing() && ActivityHelper.isActivityValid(dialog.getOwnerActivity())) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
