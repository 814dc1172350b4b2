/*
 * The SDK's message dialogs (AlertDialog). They may be requested from any thread and are shown on
 * the main thread; nothing is shown for a finishing or destroyed Activity. None of them can be
 * dismissed by touching outside, so a result always comes through one of the listeners.
 */
package com.ew.intl.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.ResourceUtils;

public class SDKDialog {

    /**
     * Up to three buttons (negative, positive, neutral; null slots are left out). onClose runs
     * once when the dialog closes in any way other than by its own button: by another button
     * (e.g. customer service) or by the back key.
     */
    public static void show(final Activity activity, final String title, final String message,
                            final DialogButtons negative, final DialogButtons positive, final DialogButtons neutral,
                            final DialogButtons onClose) {
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityHelper.isActivityValid(activity)) {
                    return;
                }
                final boolean[] closeHandled = {false};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
                if (null != negative) {
                    builder.setNegativeButton(negative.text, wrap(negative, onClose, closeHandled));
                }
                if (null != positive) {
                    builder.setPositiveButton(positive.text, wrap(positive, onClose, closeHandled));
                }
                if (null != neutral) {
                    builder.setNeutralButton(neutral.text, wrap(neutral, onClose, closeHandled));
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (null != onClose && null != onClose.listener && !closeHandled[0]) {
                            closeHandled[0] = true;
                            onClose.listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static void showAlert(final Activity activity, final String title, final String message,
                                 final String buttonText, final DialogInterface.OnClickListener listener) {
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityHelper.isActivityValid(activity)) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, listener)
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * @param cancel  "Cancel" (negative) button
     * @param confirm "OK" (positive) button
     */
    public static void showConfirm(final Activity activity, final String title, final String message,
                                   final DialogInterface.OnClickListener cancel, final DialogInterface.OnClickListener confirm) {
        ActivityHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ActivityHelper.isActivityValid(activity)) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(ResourceUtils.getString(activity, "ew_cancel"), cancel)
                        .setPositiveButton(ResourceUtils.getString(activity, "ew_sure"), confirm)
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        });
    }

    private static DialogInterface.OnClickListener wrap(final DialogButtons button, final DialogButtons onClose, final boolean[] closeHandled) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != onClose && button.listener == onClose.listener) {
                    closeHandled[0] = true;
                }
                if (null != button.listener) {
                    button.listener.onClick(dialog, which);
                }
            }
        };
    }
}
