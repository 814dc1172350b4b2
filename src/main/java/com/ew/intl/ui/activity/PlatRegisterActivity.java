/*
 * Shows the platform account registration screen: account, a verification code sent on request,
 * password with confirmation, and a required agreement checkbox. start launches it for a result
 * with a from-bind flag; restoreFromBind reads that flag from the intent on first creation, or
 * from saved state after recreation. Sending a code validates the account, calls
 * AccountApi.sendCode and, on success, starts the shared SmsCodeTimer, whose callbacks grey out
 * and relabel the send-code button until it finishes. Submitting runs every field check, then the
 * agreement check, and calls AccountApi.register with the MD5 of the password; success stops the
 * timer and returns RESULT_REGISTER_OK with the user data. A successful PlatBindActivity result
 * reached through the login link is passed on as the same register result.
 */
package com.ew.intl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.view.ImageCheckBox;
import com.ew.intl.util.CountDown;
import com.ew.intl.util.PasswordRules;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.CryptoUtil;
import com.ew.intl.util.SmsCodeTimer;

public class PlatRegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, CountDown.CountDownListener {

    /**
     * Codes differ from PlatLoginActivity's 1284 and 1285, which lets the login screen match this
     * result in its onActivityResult.
     */
    public static final int REQUEST_REGISTER = 1286;
    public static final int RESULT_REGISTER_OK = 1287;
    /**
     * Same key string as PlatLoginActivity.EXTRA_USER_INFO, so the login screen can forward this
     * result Intent unchanged.
     */
    public static final String EXTRA_USER_INFO = "PlatUserInfo";

    /**
     * Used both as the launch-intent extra and as the saved-state key for fromBind.
     */
    private static final String KEY_FROM_BIND = "FromBind";

    private ImageView backButton;
    private TextView titleText;

    private EditText accountEdit;
    private TextView accountErrorText;
    private EditText codeEdit;
    private TextView codeErrorText;
    private TextView sendCodeButton;
    private EditText passwordEdit;
    private TextView passwordErrorText;
    private EditText confirmPswEdit;
    private TextView confirmErrorText;
    private ImageCheckBox showPswCheckBox;
    private ImageCheckBox showConfirmPswCheckBox;

    private ImageCheckBox agreeCheckBox;
    private TextView agreementText;

    private Button submitButton;
    private TextView loginButton;

    /**
     * Chooses what the go-to-login link does: when true it opens PlatBindActivity, when false it
     * closes this screen.
     */
    private boolean fromBind;

    /**
     * isFromBind is stored in the intent so restoreFromBind can read it on first creation.
     */
    public static void start(Activity context, boolean isFromBind) {
        Intent intent = new Intent(context, PlatRegisterActivity.class);
        intent.putExtra(KEY_FROM_BIND, isFromBind);
        ActivityHelper.startActivityForResult(context, intent, REQUEST_REGISTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ew_activity_plat_register"));

        // 恢复数据
        restoreFromBind(savedInstanceState);
        bindViews();
        setupViews();
    }

    /**
     * A null bundle means first creation, so the flag comes from the launch intent, defaulting to
     * false; after recreation the saved value is used so the flag survives things like rotation.
     */
    private void restoreFromBind(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fromBind = getIntent().getBooleanExtra(KEY_FROM_BIND, false);
        } else {
            fromBind = savedInstanceState.getBoolean(KEY_FROM_BIND);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores fromBind so restoreFromBind can read it back after recreation.
        outState.putSerializable(KEY_FROM_BIND, fromBind);
        super.onSaveInstanceState(outState);
    }

    private void bindViews() {
        backButton = (ImageView) findViewByName("ew_title_back");
        backButton.setOnClickListener(PlatRegisterActivity.this);
        titleText = (TextView) findViewByName("ew_title_bar_center_tv");

        accountEdit = (EditText) findViewByName("ew_account_et");
        accountEdit.setOnFocusChangeListener(PlatRegisterActivity.this);
        accountErrorText = (TextView) findViewByName("ew_account_error_tv");
        codeEdit = (EditText) findViewByName("ew_code_et");
        codeEdit.setOnFocusChangeListener(PlatRegisterActivity.this);
        codeErrorText = (TextView) findViewByName("ew_code_error_tv");
        sendCodeButton = (TextView) findViewByName("ew_code_btn");
        sendCodeButton.setOnClickListener(PlatRegisterActivity.this);
        sendCodeButton.setOnFocusChangeListener(PlatRegisterActivity.this);
        passwordEdit = (EditText) findViewByName("ew_psw_et");
        passwordEdit.setOnFocusChangeListener(PlatRegisterActivity.this);
        passwordErrorText = (TextView) findViewByName("ew_psw_error_tv");
        confirmPswEdit = (EditText) findViewByName("ew_psw_confirm_et");
        confirmPswEdit.setOnFocusChangeListener(PlatRegisterActivity.this);
        confirmErrorText = (TextView) findViewByName("ew_psw_confirm_error_tv");
        showPswCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_btn");
        showConfirmPswCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_confirm_btn");

        agreeCheckBox = (ImageCheckBox) findViewByName("ew_checkbox");
        agreementText = (TextView) findViewByName("ew_ua_tv");
        // Tapping the agreement text outside its links toggles the agreement checkbox through
        // onClick.
        agreementText.setOnClickListener(PlatRegisterActivity.this);
        agreementText.setHighlightColor(getColorByName("ew_translucent"));
        // LinkMovementMethod is what lets the ClickableSpans built in buildAgreementText receive
        // taps; the highlight colour set above is what a tapped link shows.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(PlatRegisterActivity.this);
        loginButton = (TextView) findViewByName("ew_go_to_login_btn");
        // Underlines the go-to-login text so it reads as a link.
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(this);
    }

    private void setupViews() {
        titleText.setText(getString("ew_plat_account_register_title"));

        showPswCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"), false, new ImageCheckBox.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                setPasswordVisible(passwordEdit, isChecked);
            }
        });
        // Same toggle as the password field, but applied to confirmPswEdit so each field can be
        // shown on its own.
        showConfirmPswCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"), false, new ImageCheckBox.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                setPasswordVisible(confirmPswEdit, isChecked);
            }
        });
        clearAllErrors();
        // Makes this activity the listener of the shared SmsCodeTimer during setup, so onPrepare,
        // onTick and onFinish update this screen's send-code button.
        registerCountDownListener();

        // 用户协议
        setupAgreement();
    }

    private void setupAgreement() {
        // No change listener is given; the checkbox state is read only by validateAgreement and
        // otherwise changed by tapping the agreement text.
        agreeCheckBox.setup(
                getDrawableId("ew_checkbox_checked"),
                getDrawableId("ew_checkbox_uncheck"),
                false,
                null);
        agreementText.setText(buildAgreementText());
    }

    /**
     * Formats one sentence that contains both link labels, then finds each label inside it with
     * indexOf to place a ClickableSpan and a colour span over exactly that range.
     */
    private Spannable buildAgreementText() {
        String privacyPolicy = getString("ew_privacy_policy_btn");
        String termsOfUse = getString("ew_term_of_use_btn");
        String content = getFormattedString("ew_read_and_agree", privacyPolicy, termsOfUse);
        Spannable msp = new SpannableString(content);

        int idx = content.indexOf(privacyPolicy);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default ClickableSpan styling but turns off the underline; the link
                // colour comes from the ForegroundColorSpan added next.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                // Opens the web page with the link label and the privacy-policy URL taken from the
                // current locale config.
                CommonWebActivity.start(
                        PlatRegisterActivity.this,
                        privacyPolicy,
                        AppConfig.getInstance().getLocaleConfig(ActivityHelper.getContext()).getPrivacyPolicyUrl(),
                        false);
            }
        }, idx, idx + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(
                new ForegroundColorSpan(getColorByName("ew_color_main")),
                idx, idx + privacyPolicy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // idx is reused for the second label, so the first label's spans must already be set
        // before this line.
        idx = content.indexOf(termsOfUse);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                // Same as the privacy link but with the terms-of-use label and URL.
                CommonWebActivity.start(
                        PlatRegisterActivity.this,
                        termsOfUse,
                        AppConfig.getInstance().getLocaleConfig(ActivityHelper.getContext()).getTermOfUseUrl(),
                        false);
            }
        }, idx, idx + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(
                new ForegroundColorSpan(getColorByName("ew_color_main")),
                idx, idx + termsOfUse.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached after goToLogin opened PlatBindActivity from a bind flow; its success data is
        // returned as RESULT_REGISTER_OK so the caller sees one success path.
        if (requestCode == PlatBindActivity.REQUEST_PLAT_BIND
                && resultCode == PlatBindActivity.RESULT_PLAT_BIND_SUCCESS
                && data != null) {
            this.setResult(RESULT_REGISTER_OK, data);
            this.closePage();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (v.equals(backButton)) {
            // Routed through onBackPressed so the back button and the system back key both end in
            // closePage.
            onBackPressed();

        } else if (v.equals(submitButton)) {
            doRegister();

        } else if (v.equals(loginButton)) {
            goToLogin();

        } else if (v.equals(sendCodeButton)) {
            sendCode();

        } else if (v.equals(agreementText)) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    private void sendCode() {
        // Only the account is checked before sending a code; other fields may still be empty.
        if (!validateAccount(true)) {
            return;
        }
        String account = accountEdit.getText().toString();

        showLoading();
        AccountApi.sendCode(account, 0, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable for another try.
                startCountDown();
                showToast(getString("ew_code_send_success"));
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }
        });
    }

    private void goToLogin() {
        clearAllErrors();
        // In a bind flow the login link opens PlatBindActivity, whose result comes back through
        // onActivityResult; otherwise closing returns to the login screen beneath.
        if (fromBind) {
            PlatBindActivity.start(PlatRegisterActivity.this);
        } else {
            closePage();
        }
    }

    private void doRegister() {
        // Clearing first means only errors found by this attempt remain visible.
        clearAllErrors();

        if (!validateInput(true)) {
            return;
        }
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The verification code is sent as typed; only the password goes through CryptoUtil.toMD5.
        String emailCode = codeEdit.getText().toString();

        showLoading();
        AccountApi.register(
                account,
                CryptoUtil.toMD5(password),
                emailCode,
                new Callback<PlatUserData>() {
                    @Override
                    public void onSuccess(PlatUserData data) {
                        hideLoading();
                        // Stops the shared timer because the code it was counting down for has now
                        // been used.
                        stopCountDown();
                        showToast(getString("ew_plat_register_success"));

                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_USER_INFO, data);
                        setResult(RESULT_REGISTER_OK, intent);
                        closePage();
                    }

                    @Override
                    public void onError(ExError error) {
                        hideLoading();
                        handleError(null, error);
                    }
                });
    }

    private void clearAllErrors() {
        clearAccountError();
        clearCodeError();
        clearPasswordError();
        clearConfirmError();
    }

    private void showAccountError(String errorText) {
        accountErrorText.setText(errorText);
        showView(accountErrorText);
    }

    private void clearAccountError() {
        accountErrorText.setText("");
        setViewVisible(accountErrorText, false);
    }

    private void showCodeError(String errorText) {
        codeErrorText.setText(errorText);
        showView(codeErrorText);
    }

    private void clearCodeError() {
        codeErrorText.setText("");
        setViewVisible(codeErrorText, false);
    }

    private void showPasswordError(String errorText) {
        passwordErrorText.setText(errorText);
        showView(passwordErrorText);
    }

    private void clearPasswordError() {
        passwordErrorText.setText("");
        setViewVisible(passwordErrorText, false);
    }

    private void showConfirmError(String errorText) {
        confirmErrorText.setText(errorText);
        showView(confirmErrorText);
    }

    private void clearConfirmError() {
        confirmErrorText.setText("");
        setViewVisible(confirmErrorText, false);
    }

    private boolean validateInput(boolean checkEmpty) {
        boolean pass = true;

        // &= runs every field validator even after one fails, so all field errors show together;
        // with an empty code and mismatched confirmation, both messages appear.
        pass &= validateAccount(checkEmpty);
        pass &= validateCode(checkEmpty);
        pass &= validatePassword(checkEmpty);
        pass &= validateConfirm(checkEmpty);
        // The agreement is checked only when all fields pass, so its toast never appears together
        // with field errors.
        if (!pass) {
            return false;
        }
        // 其他输入都通过后才检查用户协议
        return validateAgreement(checkEmpty);
    }

    private boolean validateAgreement(boolean checkEmpty) {
        if (!agreeCheckBox.isChecked()) {
            if (checkEmpty) {
                // Shown as a toast instead of an inline label, with both link labels filled into
                // the message.
                showToast(getFormattedString("ew_plat_ua_uncheck_tip",
                        getString("ew_privacy_policy_btn"),
                        getString("ew_term_of_use_btn")));
            }
            return false;
        }
        return true;
    }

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

    private boolean validateCode(boolean checkEmpty) {
        String input = codeEdit.getText().toString();

        if (TextUtils.isEmpty(input)) {
            if (checkEmpty) {
                showCodeError(getString("ew_error_code_empty"));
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
        // Length must be 6 to 20 inclusive with at least one letter and one digit: "abc123"
        // passes, "abcdef" fails for lacking a digit, and "a1" fails on length. This message is
        // shown even when checkEmpty is false.
        if (input.length() < 6 || input.length() > 20 || !PasswordRules.hasLetter(input) || !PasswordRules.hasDigit(input)) {
            showPasswordError(getString("ew_error_psw_format_invalid"));
            return false;
        }
        return true;
    }

    private boolean validateConfirm(boolean checkEmpty) {
        String psw = passwordEdit.getText().toString();
        String confirm = confirmPswEdit.getText().toString();

        // Two empty fields count as equal and pass here; an empty password is caught by
        // validatePassword instead.
        if (!TextUtils.equals(psw, confirm)) {
            if (checkEmpty) {
                showConfirmError(getString("ew_error_psw_confirm_not_match"));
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

        } else if (v.equals(codeEdit)) {
            if (hasFocus) {
                clearCodeError();

            } else {
                if (validateCode(true)) {
                    clearCodeError();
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

        } else if (v.equals(confirmPswEdit)) {
            if (hasFocus) {
                clearConfirmError();

            } else {
                if (validateConfirm(true)) {
                    clearConfirmError();
                }
            }
        }
    }

    private void startCountDown() {
        // Passes this activity as listener again when starting, so the callbacks reach this screen
        // even if another listener was set in the meantime.
        SmsCodeTimer.getInstance().start(60, this);
    }

    private void registerCountDownListener() {
        SmsCodeTimer.getInstance().setListener(this); // 注册回调
    }

    private void stopCountDown() {
        SmsCodeTimer.getInstance().stop(); // 停止倒计时
    }

    @Override
    public void onPrepare() {
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(getColorByName("ew_gray_999999"));
    }

    @Override
    public void onTick(int secondsLeft) {
        // Repeats the disabled state on every tick and shows the remaining count in the button
        // text.
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(getColorByName("ew_gray_999999"));
        sendCodeButton.setText(getFormattedString(
                "ew_get_code_count_down_text",
                String.valueOf(secondsLeft)));
    }

    @Override
    public void onFinish() {
        // Restores the main colour and the default label, and makes the button clickable again so
        // a new code can be requested.
        sendCodeButton.setTextColor(getColorByName("ew_color_main"));
        sendCodeButton.setText(getString("ew_get_code"));
        sendCodeButton.setClickable(true);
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
