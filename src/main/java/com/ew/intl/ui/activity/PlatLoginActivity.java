/*
 * Shows the platform account login screen and hands the signed-in user back to the activity that
 * started it. start launches it for a result under REQUEST_LOGIN. onCreate inflates the layout by
 * name, bindViews wires this activity in as click and focus listener, and setupViews then
 * configures the title and password toggle. Submitting validates both fields and sends the account
 * plus CryptoUtil.toMD5 of the password through AccountApi.login; on success it sets
 * RESULT_LOGIN_OK with the user data under EXTRA_USER_INFO and closes. A successful registration
 * started from here is passed on as the same login result.
 */
package com.ew.intl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.view.ImageCheckBox;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.CryptoUtil;

public class PlatLoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request and result codes differ from the register screen's 1286 and 1287, so
     * onActivityResult here can tell a returning register result apart from others.
     */
    public static final int REQUEST_LOGIN = 1284;
    public static final int RESULT_LOGIN_OK = 1285;
    /**
     * Same key string as PlatRegisterActivity.EXTRA_USER_INFO, so the caller reads the user data
     * under one key whether the result came from login or from a forwarded registration.
     */
    public static final String EXTRA_USER_INFO = "PlatUserInfo";

    private ImageView backButton;
    private TextView titleText;

    private EditText accountEdit;
    private TextView accountErrorText;
    private EditText passwordEdit;
    private TextView passwordErrorText;
    private ImageCheckBox showPswCheckBox;

    private Button submitButton;
    private Button registerButton;
    private TextView forgotButton;

    /**
     * The caller gets RESULT_LOGIN_OK back under REQUEST_LOGIN when either login or a registration
     * started from this screen succeeds.
     */
    public static void start(Activity context) {
        ActivityHelper.startActivityForResult(
                context,
                new Intent(context, PlatLoginActivity.class),
                REQUEST_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ew_activity_plat_login"));

        restoreState(savedInstanceState);
        // bindViews must run before setupViews, because setupViews uses titleText, showPswCheckBox
        // and the error views assigned there.
        bindViews();
        setupViews();
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    private void bindViews() {
        backButton = (ImageView) findViewByName("ew_title_back");
        backButton.setOnClickListener(PlatLoginActivity.this);
        titleText = (TextView) findViewByName("ew_title_bar_center_tv");

        accountEdit = (EditText) findViewByName("ew_account_et");
        accountEdit.setOnFocusChangeListener(PlatLoginActivity.this);
        accountErrorText = (TextView) findViewByName("ew_account_error_tv");
        passwordEdit = (EditText) findViewByName("ew_psw_et");
        passwordEdit.setOnFocusChangeListener(PlatLoginActivity.this);
        passwordErrorText = (TextView) findViewByName("ew_psw_error_tv");
        showPswCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_btn");

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(PlatLoginActivity.this);
        registerButton = (Button) findViewByName("ew_register_btn");
        registerButton.setOnClickListener(this);
        forgotButton = (TextView) findViewByName("ew_forgot_btn");
        forgotButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotButton.setOnClickListener(this);
    }

    private void setupViews() {
        titleText.setText(getString("ew_plat_account_login_title"));

        // Each check change switches passwordEdit between plain and masked input through
        // setPasswordVisible.
        showPswCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"), false, new ImageCheckBox.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                setPasswordVisible(passwordEdit, isChecked);
            }
        });
        // Starts with both error labels empty and hidden.
        clearAllErrors();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The register result Intent is passed on unchanged as RESULT_LOGIN_OK, so the original
        // caller gets the user data without a separate login; data must be non-null because it
        // carries that user.
        if (requestCode == PlatRegisterActivity.REQUEST_REGISTER
                && resultCode == PlatRegisterActivity.RESULT_REGISTER_OK
                && data != null) {
            // 注册成功，继续返回注册成功
            this.setResult(RESULT_LOGIN_OK, data);
            this.closePage();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // A click reported as too fast by ClickGuard is dropped before any dispatch, so a double
        // tap on submit does not start two login requests.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (v.equals(backButton)) {
            closePage();

        } else if (v.equals(submitButton)) {
            doLogin();

        } else if (v.equals(forgotButton)) {
            goToForgotPsw();

        } else if (v.equals(registerButton)) {
            goToRegister();
        }
    }

    private void doLogin() {
        // Errors are cleared first so that only problems found by this attempt stay visible.
        clearAllErrors();

        if (!validateInput(true)) {
            return;
        }
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        showLoading();
        // Only the CryptoUtil.toMD5 result of the password is passed to the API; the account is
        // sent exactly as typed, untrimmed. Both callbacks call hideLoading to pair with
        // showLoading above.
        AccountApi.login(account, CryptoUtil.toMD5(password), new Callback<PlatUserData>() {
            @Override
            public void onSuccess(PlatUserData data) {
                hideLoading();

                Intent intent = new Intent();
                intent.putExtra(EXTRA_USER_INFO, data);
                setResult(RESULT_LOGIN_OK, intent);
                closePage();
            }

            @Override
            public void onError(ExError error) {
                hideLoading();

                // An empty server message is replaced with the generic sign-in failure string
                // before handleError, so the user never sees a blank error.
                error.setMsg(TextUtils.isEmpty(error.getMsg())
                        ? getString("ew_sign_in_with_plat_fail_title")
                        : error.getMsg());
                handleError(null, error);
            }
        });
    }

    private void goToRegister() {
        clearAllErrors();
        // false marks this as a normal registration, so the register screen's login link just
        // closes it and returns here.
        PlatRegisterActivity.start(PlatLoginActivity.this, false);
    }

    private void goToForgotPsw() {
        clearAllErrors();
        PlatForgotPswActivity.start(PlatLoginActivity.this);
    }

    private void clearAllErrors() {
        clearAccountError();
        clearPasswordError();
    }

    private void showAccountError(String errorText) {
        accountErrorText.setText(errorText);
        showView(accountErrorText);
    }

    private void clearAccountError() {
        accountErrorText.setText("");
        setViewVisible(accountErrorText, false);
    }

    private void showPasswordError(String errorText) {
        passwordErrorText.setText(errorText);
        showView(passwordErrorText);
    }

    private void clearPasswordError() {
        passwordErrorText.setText("");
        setViewVisible(passwordErrorText, false);
    }

    /**
     * Uses &= rather than && so both validators always run; with account and password both empty,
     * both messages appear and the result is false.
     */
    private boolean validateInput(boolean checkEmpty) {
        boolean pass = true;

        pass &= validateAccount(checkEmpty);
        pass &= validatePassword(checkEmpty);
        return pass;
    }

    /**
     * Only emptiness is checked here; a value of spaces counts as non-empty and passes.
     */
    private boolean validateAccount(boolean checkEmpty) {
        String input = accountEdit.getText().toString();

        if (TextUtils.isEmpty(input)) {
            if (checkEmpty) {
                showAccountError(getString("ew_error_email_empty"));
            }
            return false;
        }
        return true;
    }

    private boolean validatePassword(boolean checkEmpty) {
        String input = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(input)) {
            if (checkEmpty) {
                showPasswordError(getString("ew_error_psw_empty"));
            }
            return false;
        }
        return true;
    }

    /**
     * 设置密码明文还是密文显示
     */
    private void setPasswordVisible(EditText edit, boolean show) {
        if (show) { // 显示
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else { // 隐藏
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the caret, so it is placed back at the end of the text;
        // for an 8-character password the selection goes to index 8.
        Editable spannable = edit.getText();
        Selection.setSelection(spannable, spannable.length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.equals(accountEdit)) {
            if (hasFocus) {
                clearAccountError();

            } else {
                if (validateAccount(true)) {
                    clearAccountError();
                }
            }

        } else if (v.equals(passwordEdit)) {
            if (hasFocus) {
                clearPasswordError();

            } else {
                if (validatePassword(true)) {
                    clearPasswordError();
                }
            }
        }
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }

    @Override
    protected boolean isPortrait() {
        return true;
    }
}
