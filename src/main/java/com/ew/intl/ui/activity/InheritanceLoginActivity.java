/*
 * Collects an inheritance ID and code, checks them locally and logs in through
 * InheritanceManager.login, returning RESULT_LOGIN_SUCCESS to the launching activity on success.
 * The clearDataWhenFail flag arrives as an Intent extra from start and is kept across recreation
 * through onSaveInstanceState and restoreState. It is passed unchanged to the login call. Both
 * fields share one TextWatcher that reruns checkInput silently on every edit, so submit is enabled
 * only for valid input. Tapping submit reruns the same check with error messages shown.
 */
package com.ew.intl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.Guideline;

import com.ew.intl.bean.UserData;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.helper.InheritanceManager;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.PasswordRules;
import com.ew.intl.util.ResourceUtils;
import com.ew.intl.util.ScreenUtil;

public class InheritanceLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag("InheritanceLoginActivit");
    /**
     * One key serves as both the Intent extra name and the saved-state Bundle key, so restoreState
     * reads the flag the same way from either source.
     */
    private static final String EXTRA_CLEAR_DATA_WHEN_FAIL = "ClearDataWhenFail";

    /**
     * start launches with REQUEST_LOGIN and finishWithLoginResult sets RESULT_LOGIN_SUCCESS; the
     * activity that receives the result compares against these values.
     */
    public static final int REQUEST_LOGIN = 1280;
    public static final int RESULT_LOGIN_SUCCESS = 1281;

    // Widget
    private View backButton;
    private EditText idEditText, codeEditText;
    private Button submitButton;
    private Guideline guideline;

    // Data
    private boolean clearDataWhenFail;

    public static void start(Activity activity, boolean clearDataWhenFail) {
        Intent intent = new Intent(activity, InheritanceLoginActivity.class);
        intent.putExtra(EXTRA_CLEAR_DATA_WHEN_FAIL, clearDataWhenFail);
        ActivityHelper.startActivityForResult(activity, intent, REQUEST_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ew_activity_inheritance_login"));

        // restoreState runs first so the flag is set before the login can be submitted. initViews
        // must precede initData because initData reads the EditTexts and the submit button.
        restoreState(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * A saved Bundle takes priority over the launch Intent, so after recreation the stored value
     * wins; with neither source the flag is false.
     */
    private void restoreState(Bundle state) {
        if (state != null) {
            clearDataWhenFail = state.getBoolean(EXTRA_CLEAR_DATA_WHEN_FAIL, false);
        } else {
            if (getIntent() != null) {
                clearDataWhenFail = getIntent().getBooleanExtra(EXTRA_CLEAR_DATA_WHEN_FAIL, false);
            } else {
                clearDataWhenFail = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_CLEAR_DATA_WHEN_FAIL, clearDataWhenFail);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        backButton = findViewByName("ew_title_back");
        backButton.setOnClickListener(this);

        idEditText = (EditText) findViewByName("ew_id_et");
        idEditText.addTextChangedListener(this);

        codeEditText = (EditText) findViewByName("ew_code_et");
        codeEditText.addTextChangedListener(this);

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(this);

        guideline = (Guideline) findViewByName("ew_guild_line");
    }

    private void initData() {
        // The check runs with showToast false, so opening the page with empty fields disables
        // submit without showing an error.
        setSubmitEnabled(checkInput(false));
        updateGuideline();
    }

    private void updateGuideline() {
        // Only portrait layouts move the guideline; in landscape it keeps its layout value. A
        // screen height of 800 gives 0.35, while a height of 680 or less gives 0.3.
        if (isPortrait()) {
            if (ScreenUtil.getScreenHeight(this) > 680) {
                guideline.setGuidelinePercent(0.35f);
                LogUtil.d(TAG, "guideline: 0.35");
            } else {
                guideline.setGuidelinePercent(0.3f);
                LogUtil.d(TAG, "guideline: 0.3");
            }
        }
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // When ClickGuard.isFastClick() returns true the tap is ignored for both buttons.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (view.equals(submitButton)) {
            submit();
        } else if (view.equals(backButton)) {
            onBackPressed();
        }
    }

    private void submit() {
        // The button is already disabled for invalid input, but the check is repeated with
        // messages on so that an invalid submission shows why.
        if (!checkInput(true)) {
            return;
        }

        String id = idEditText.getText().toString();
        String code = codeEditText.getText().toString();

        // The loading indicator is hidden first in both callback branches, before the result or
        // error is handled.
        showLoading();
        InheritanceManager.login(this, id, code, clearDataWhenFail, new Callback<UserData>() {
            @Override
            public void onSuccess(UserData result) {
                onLoginSuccess(result);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }

            public void onLoginSuccess(UserData result) {
                hideLoading();
                finishWithLoginResult(result);
            }
        });
    }

    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    private void finishWithLoginResult(UserData data) {
        // Only the result code is set, with no Intent data, so the caller learns of success but
        // receives no UserData through the result.
        setResult(RESULT_LOGIN_SUCCESS);
        closePage();
    }

    /**
     * Checks run in order and stop at the first failure: both fields non-empty, code length 6 to
     * 12, then at least one letter and one digit in the code. The ID is only checked for
     * emptiness. For example "abc12" fails on its length of 5, "abcdefg" fails for lacking a
     * digit, and "abc123" passes.
     */
    private boolean checkInput(boolean showToast) {
        String id = idEditText.getText().toString();
        String code = codeEditText.getText().toString();

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(code)) {
            if (showToast) {
                showError(getString("ew_error_inheritance_empty"));
            }
            return false;
        }

        // Both bounds are inclusive: 6 and 12 characters are accepted, while 5 and 13 are
        // rejected.
        if (code.length() < 6 || code.length() > 12) {
            if (showToast) {
                showError(getString("ew_error_inheritance_invalid"));
            }
            return false;
        }

        if (!(PasswordRules.hasLetter(code) && PasswordRules.hasDigit(code))) {
            if (showToast) {
                showError(getString("ew_error_inheritance_invalid"));
            }
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUi();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit to either field, since both EditTexts register this activity as their
        // watcher.
        setSubmitEnabled(checkInput(false));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
