/*
 * Runs the first step of platform password recovery: the user enters an email, requests a code
 * with AccountApi.sendCode and submits it to AccountApi.verifyCode. The code button is driven by
 * the shared SmsCodeTimer. This activity registers as the timer's listener at creation, starts a
 * countdown from 60 after a code is sent, and shows onPrepare, onTick and onFinish on the button.
 * After a successful verification the timer is stopped, PlatResetPswActivity is opened with the
 * email and code, and this page closes.
 */
package com.ew.intl.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.intl.api.AccountApi;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.CountDown;
import com.ew.intl.util.SmsCodeTimer;

public class PlatForgotPswActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, CountDown.CountDownListener {

    // Widget
    private ImageView backButton;
    private TextView titleTextView;
    private EditText accountEditText;
    private TextView accountErrorTextView;
    private EditText codeEditText;
    private TextView codeErrorTextView;
    private TextView codeButton;
    private Button submitButton;

    public static void start(Context context) {
        ActivityHelper.startActivity(context, PlatForgotPswActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ew_activity_plat_forget_psw"));

        restoreState(savedInstanceState);
        initViews();
        initData();
    }

    private void restoreState(Bundle state) {
    }

    private void initViews() {
        backButton = (ImageView) findViewByName("ew_title_back");
        backButton.setOnClickListener(this);

        titleTextView = (TextView) findViewByName("ew_title_bar_center_tv");

        accountEditText = (EditText) findViewByName("ew_account_et");
        accountEditText.setOnFocusChangeListener(this);

        accountErrorTextView = (TextView) findViewByName("ew_account_error_tv");

        codeEditText = (EditText) findViewByName("ew_code_et");
        codeEditText.setOnFocusChangeListener(this);

        codeErrorTextView = (TextView) findViewByName("ew_code_error_tv");

        codeButton = (TextView) findViewByName("ew_code_btn");
        codeButton.setOnClickListener(this);

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        titleTextView.setText(getString("ew_plat_account_forgot_title"));
        // The listener is attached during creation, before any code is sent, so the button follows
        // whatever the shared timer reports from then on.
        initCountDown();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View view) {
        // When ClickGuard.isFastClick() returns true the tap is ignored for every button.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (view.equals(backButton)) {
            // The back button closes the page directly, the same as onBackPressed.
            closePage();
        } else if (view.equals(codeButton)) {
            sendCode();
        } else if (view.equals(submitButton)) {
            submit();
        }
    }

    private void submit() {
        // Validation runs before clearErrors, so a failing check's message stays visible;
        // clearErrors runs only after both fields pass, and removes stale labels.
        if (!checkInput(true)) return;
        final String account = accountEditText.getText().toString();
        final String code = codeEditText.getText().toString();

        clearErrors();
        showLoading();
        // Loading is hidden first in both callback branches.
        AccountApi.verifyCode(account, code, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onCodeVerified(result);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }

            public void onCodeVerified(Void result) {
                hideLoading();
                // The shared timer is stopped before the next screen opens and this one closes.
                stopCountDown();
                // The verified code is passed on with the email, so the reset screen receives both
                // values.
                PlatResetPswActivity.start(PlatForgotPswActivity.this, account, code);
                closePage();
            }
        });
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Both fields' errors are cleared, then only the email is checked; the code field may be empty
     * when a code is requested.
     */
    private void sendCode() {
        clearErrors();
        if (!checkAccount(true)) {
            return;
        }
        String email = accountEditText.getText().toString();
        showLoading();
        AccountApi.sendCode(email, 1, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onCodeSent(result);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }

            public void onCodeSent(Void result) {
                hideLoading();
                // The countdown starts only after the send reports success.
                startCountDown();
                showToast(getString("ew_code_send_success"));
            }
        });
    }

    private void clearErrors() {
        hideAccountError();
        hideCodeError();
    }

    private void showAccountError(String error) {
        accountErrorTextView.setText(error);
        showView(accountErrorTextView);
    }

    private void hideAccountError() {
        accountErrorTextView.setText("");
        setViewVisible(accountErrorTextView, false);
    }

    private void showCodeError(String error) {
        codeErrorTextView.setText(error);
        showView(codeErrorTextView);
    }

    private void hideCodeError() {
        codeErrorTextView.setText("");
        setViewVisible(codeErrorTextView, false);
    }

    /**
     * Each check is called before the &&, so both always run; an empty email and an empty code
     * show both errors at once.
     */
    private boolean checkInput(boolean showError) {
        boolean isValid = true;
        isValid = checkAccount(showError) && isValid;
        isValid = checkCode(showError) && isValid;
        return isValid;
    }

    private boolean checkAccount(boolean showError) {
        if (TextUtils.isEmpty(accountEditText.getText().toString())) {
            if (showError) {
                showAccountError(getString("ew_error_email_empty"));
            }
            return false;
        }
        return true;
    }

    private boolean checkCode(boolean showError) {
        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            if (showError) {
                showCodeError(getString("ew_error_code_empty"));
            }
            return false;
        }
        return true;
    }

    /**
     * Gaining focus hides that field's error. Losing focus rechecks the field with errors on: an
     * empty field shows its error, while a filled one returns true and hides the error.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.equals(accountEditText)) {
            if (hasFocus || checkAccount(true)) {
                hideAccountError();
            }
        } else if (view.equals(codeEditText)) {
            if (hasFocus || checkCode(true)) {
                hideCodeError();
            }
        }
    }

    private void startCountDown() {
        // Starts counting from 60; each tick passes the remaining count to onTick.
        SmsCodeTimer.getInstance().start(60, this);
    }

    private void initCountDown() {
        SmsCodeTimer.getInstance().setListener(this);
    }

    private void stopCountDown() {
        SmsCodeTimer.getInstance().stop();
    }

    @Override
    public void onPrepare() {
        // Before the first tick the button is made non-clickable and gray.
        codeButton.setClickable(false);
        codeButton.setTextColor(getColorByName("ew_gray_999999"));
    }

    @Override
    public void onTick(int timeLeft) {
        // Clickability is set again on each tick. With timeLeft 42, the label is the countdown
        // text formatted with "42".
        codeButton.setClickable(false);
        codeButton.setText(getFormattedString("ew_get_code_count_down_text", String.valueOf(timeLeft)));
    }

    @Override
    public void onFinish() {
        // Restores the main colour, the original label and clickability, so a new code can be
        // requested.
        codeButton.setTextColor(getColorByName("ew_color_main"));
        codeButton.setText(getString("ew_get_code"));
        codeButton.setClickable(true);
    }
}
