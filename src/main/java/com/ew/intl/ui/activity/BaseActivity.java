/*
 * Base of the SDK screens: resource look-ups by name, loading indicator, error views, toasts and
 * dialogs. Four hooks shape the window: needsTitleBar (window title bar or none), isSwipeBackEnabled
 * (a swipe from the left edge acts as the back key), isStatusBarDark (light or dark status bar
 * icons) and isPortrait (the screen is locked to portrait or landscape; by default to the
 * orientation it opens in).
 */
package com.ew.intl.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ew.intl.api.ErrorMessages;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.view.SDKDialog;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.ResourceUtils;

/**
 * needsTitleBar, isPortrait and isStatusBarDark are read only in onCreate, so changing their
 * answer later has no effect until the activity is created again, while isSwipeBackEnabled is
 * asked on every touch event.
 */
public class BaseActivity extends Activity {
    private static final String TAG = LogUtil.makeLogTag("BaseActivity");
    // 侧滑返回: 起点离左边缘不超过 24dp, 向右滑动超过 100dp
    private static final int SWIPE_EDGE_DP = 24;
    /**
     * Both values are in dp and scaled by display density at use: on a density-3 screen a swipe
     * must start within 72 px of the left edge and travel more than 300 px to the right.
     */
    private static final int SWIPE_DISTANCE_DP = 100;

    private ProgressDialog loadingDialog;
    /**
     * -1 means no swipe is being tracked; any value from 0 up is the x where a touch began near
     * the left edge.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // super.onCreate and the subclass's setContentView.
        if (!needsTitleBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        // The sensor variants allow both portrait (or both landscape) directions but never a turn
        // to the other orientation; with the default isPortrait the lock follows the orientation
        // at creation, so a phone held sideways stays landscape.
        setRequestedOrientation(isPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23; below that the status bar icons
        // stay as the theme sets them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; the flags already on the decor view are read
            // first so the others are kept.
            decor.setSystemUiVisibility(isStatusBarDark()
                    ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a showing ProgressDialog does not outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    // ---- hooks ----

    protected boolean needsTitleBar() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * true: dark status bar with light icons; false: light status bar with dark icons.
     */
    protected boolean isStatusBarDark() {
        return true;
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the hook off, every event goes straight to the normal dispatch.
        if (isSwipeBackEnabled()) {
            float density = getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch that starts farther than the edge width from the left stores -1, so
                    // that gesture can never trigger back.
                    swipeStartX = ev.getX() <= SWIPE_EDGE_DP * density ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Checked on move as well as up, so back fires mid-drag once the distance is
                    // passed, not only on release; only rightward travel counts, since the
                    // difference must be positive.
                    if (swipeStartX >= 0 && ev.getX() - swipeStartX > SWIPE_DISTANCE_DP * density) {
                        swipeStartX = -1;
                        // 子 View 不再收到这次触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        // The copy goes out as ACTION_CANCEL so views that got the down event
                        // reset their pressed state, and it is recycled because obtain takes it
                        // from a pool.
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        LogUtil.d(TAG, "swipe back: " + getClass().getSimpleName());
                        onBackPressed();
                        // Returning true consumes the event, so the original move or up never
                        // reaches the views.
                        return true;
                    }
                    // A release that did not swipe far enough ends the tracking, while a move
                    // keeps it so the drag can go on.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        swipeStartX = -1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- resources ----

    public View findViewByName(String idName) {
        return findViewById(ResourceUtils.getIdentifier(this, idName, "id"));
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutId(this, layoutName);
    }

    public String getString(String name) {
        return ResourceUtils.getString(this, name);
    }

    public String getFormattedString(String name, Object... args) {
        return ResourceUtils.getFormattedString(this, name, args);
    }

    public int getColorByName(String name) {
        return ResourceUtils.getColor(this, name);
    }

    public int getDrawableId(String name) {
        return ResourceUtils.getDrawableId(this, name);
    }

    // ---- views ----

    public void showView(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean visible) {
        if (null != view) {
            // GONE rather than INVISIBLE, so a hidden view takes no space in the layout; a null
            // view is ignored.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 全屏沉浸: hides the status and navigation bars until the user swipes them in.
     */
    public void hideSystemUi() {
        // Replaces all system UI flags at once, including the light-status-bar bit set in
        // onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void closePage() {
        // The loading dialog is dismissed before finish so it does not stay on a closing window.
        dismissLoading();
        finish();
    }

    // ---- loading (any thread) ----

    public void showLoading() {
        // Posted to the UI thread so a worker thread may call this; runOnUiThread runs it at once
        // when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog on a closing activity, and at most one at a time: a call while one is
                // showing does nothing.
                if (isFinishing() || isDestroyed() || (null != loadingDialog && loadingDialog.isShowing())) {
                    return;
                }
                loadingDialog = new ProgressDialog(BaseActivity.this);
                loadingDialog.setMessage(getString("ew_loading"));
                // Not cancelable, so only hideLoading, closePage or onDestroy removes it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when not showing, so the next showLoading always builds a fresh dialog.
        loadingDialog = null;
    }

    // ---- messages ----

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An input error: shown as a toast.
     */
    public void showError(String msg) {
        showToast(msg);
    }

    /**
     * A failed request: an alert with the error's text (or the text of its code when it has none).
     *
     * @param title 可为 null
     */
    public void handleError(String title, ExError error) {
        String msg = error.getMsg();
        // Null or empty text falls back to the message for the error's code, so a missing msg
        // still gives the alert its text.
        if (TextUtils.isEmpty(msg)) {
            msg = ErrorMessages.getMessage(this, error.getCode());
        }
        LogUtil.w(TAG, "handleError: " + error);
        // The single button only closes the alert; nothing else runs after it.
        SDKDialog.showAlert(this, title, msg, getString("ew_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showDialog(String msg, DialogInterface.OnClickListener listener) {
        SDKDialog.showAlert(this, null, msg, getString("ew_sure"), listener);
    }

    /**
     * A message with a positive button (runs the listener) and a cancel button (only closes).
     */
    public void showConfirmDialog(String msg, String positiveText, DialogInterface.OnClickListener listener) {
        // On a finishing or destroyed activity nothing is shown and the listener is not called.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(getString("ew_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
