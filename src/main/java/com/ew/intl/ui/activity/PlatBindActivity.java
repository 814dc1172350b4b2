/*
 * Binds the current account to a platform account by email and password. The password is turned
 * into an MD5 digest by CryptoUtil before AccountApi.bindPlatform is called. Each field has an
 * inline error text that is cleared on focus and rechecked on focus loss or submit, and submission
 * also needs the agreement checkbox ticked. Tapping the agreement text toggles the checkbox, while
 * its two embedded links open the privacy policy and terms pages in CommonWebActivity. On success
 * the returned PlatUserData goes into the result Intent under EXTRA_PLAT_USER_INFO with
 * RESULT_PLAT_BIND_SUCCESS; the forgot-password link opens PlatForgotPswActivity.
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

import androidx.annotation.NonNull;

import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.view.ImageCheckBox;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.CryptoUtil;

public class PlatBindActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * start launches with REQUEST_PLAT_BIND, and onBindSuccess returns RESULT_PLAT_BIND_SUCCESS
     * for the caller to compare against.
     */
    public static final int REQUEST_PLAT_BIND = 0X502;
    public static final int RESULT_PLAT_BIND_SUCCESS = 0X503;

    // Extra
    public static final String EXTRA_PLAT_USER_INFO = "PlatUserInfo";

    // Widget
    private ImageView backButton;
    private TextView titleTextView;
    private EditText accountEditText, pswEditText;
    private TextView accountErrorTextView, pswErrorTextView;
    private ImageCheckBox showPswCheckBox, agreeCheckBox;
    private TextView forgotPswTextView, agreementTextView;
    private Button submitButton;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PlatBindActivity.class);
        ActivityHelper.startActivityForResult(activity, intent, REQUEST_PLAT_BIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ew_activity_plat_bind"));

        // restoreState has nothing to restore. initViews must precede initData, which configures
        // the views that initViews looks up.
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

        pswEditText = (EditText) findViewByName("ew_psw_et");
        pswEditText.setOnFocusChangeListener(this);

        pswErrorTextView = (TextView) findViewByName("ew_psw_error_tv");

        showPswCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_btn");

        agreeCheckBox = (ImageCheckBox) findViewByName("ew_checkbox");

        agreementTextView = (TextView) findViewByName("ew_ua_tv");
        // The text toggles the checkbox through onClick and also carries ClickableSpans, which
        // respond to taps only because LinkMovementMethod is installed. The translucent highlight
        // colour sets how a pressed link is tinted.
        agreementTextView.setOnClickListener(this);
        agreementTextView.setHighlightColor(getColorByName("ew_translucent"));
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(this);

        forgotPswTextView = (TextView) findViewByName("ew_forgot_btn");
        forgotPswTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPswTextView.setOnClickListener(this);
    }

    private void initData() {
        titleTextView.setText(getString("ew_plat_account_bind_title"));
        // Each change of the show-password toggle switches the password field between masked and
        // visible input through setPswVisible.
        showPswCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"), false, new ImageCheckBox.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                setPswVisible(pswEditText, isChecked);
            }
        });

        // Both error labels start empty and hidden; initAgreement then sets up the checkbox and
        // the linked sentence.
        clearErrors();
        initAgreement();
    }

    private void initAgreement() {
        // agreement
        agreeCheckBox.setup(getDrawableId("ew_checkbox_checked"),
                getDrawableId("ew_checkbox_uncheck"),
                false,
                null);
        agreementTextView.setText(buildAgreementText());
    }

    /**
     * Each term is found by its first occurrence in the formatted sentence and gets two spans over
     * the same range: a ClickableSpan with underlining turned off in updateDrawState, and a colour
     * span in the main colour. Each link reads its URL from the locale config when tapped, not
     * when the text is built. If the privacy term sits at index 10 with length 14, both of its
     * spans cover indices 10 to 23.
     */
    private Spannable buildAgreementText() {
        final String privacy = getString("ew_privacy_policy_btn");
        final String terms = getString("ew_term_of_use_btn");
        final String ua = getFormattedString("ew_read_and_agree", privacy, terms);
        Spannable spannable = new SpannableString(ua);

        int beginIndex = ua.indexOf(privacy);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                String policyUrl = AppConfig.getInstance()
                        .getLocaleConfig(ActivityHelper.getContext())
                        .getPrivacyPolicyUrl();
                CommonWebActivity.start(PlatBindActivity.this, privacy, policyUrl, false);
            }
        }, beginIndex, beginIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(getColorByName("ew_color_main")),
                beginIndex,
                beginIndex + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // beginIndex is reused for the second term, so the first term's two spans must be set
        // before it is overwritten here.
        beginIndex = ua.indexOf(terms);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                String termUrl = AppConfig.getInstance()
                        .getLocaleConfig(ActivityHelper.getContext())
                        .getTermOfUseUrl();
                CommonWebActivity.start(PlatBindActivity.this, terms, termUrl, false);
            }
        }, beginIndex, beginIndex + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(getColorByName("ew_color_main")),
                beginIndex,
                beginIndex + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View view) {
        // When ClickGuard.isFastClick() returns true the tap is ignored for every clickable view
        // on the page.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (view.equals(backButton)) {
            onBackPressed();
        } else if (view.equals(submitButton)) {
            submit();
        } else if (view.equals(forgotPswTextView)) {
            gotoForgotPsw();
        } else if (view.equals(agreementTextView)) {
            // Flips the current state, so repeated taps alternate between agreed and not agreed.
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    private void gotoForgotPsw() {
        clearErrors();
        PlatForgotPswActivity.start(this);
    }

    private void submit() {
        // Old inline errors are cleared first, so only this submission's check results remain
        // visible.
        clearErrors();
        if (!checkInput(true)) return;
        final String account = accountEditText.getText().toString();
        String psw = pswEditText.getText().toString();
        showLoading();
        // bindPlatform receives the digest from CryptoUtil.toMD5 rather than the typed password.
        AccountApi.bindPlatform(account, CryptoUtil.toMD5(psw), new Callback<PlatUserData>() {
            @Override
            public void onSuccess(PlatUserData result) {
                onBindSuccess(result);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                String msg = getString("ew_connect_with_plat_fail_title");
                // When the server error has an empty message, the generic bind-failure string is
                // written into it so handleError has text to show.
                error.setMsg(TextUtils.isEmpty(error.getMsg()) ? msg : error.getMsg());
                handleError(null, error);
            }

            public void onBindSuccess(PlatUserData data) {
                hideLoading();

                Intent intent = new Intent();
                // The PlatUserData is stored as an Intent extra, so its type must be one that
                // Intent extras accept.
                intent.putExtra(EXTRA_PLAT_USER_INFO, data);
                setResult(RESULT_PLAT_BIND_SUCCESS, intent);
                closePage();
            }
        });
    }

    private void clearErrors() {
        hideAccountError();
        hidePswError();
    }

    private void showAccountError(String error) {
        accountErrorTextView.setText(error);
        showView(accountErrorTextView);
    }

    private void hideAccountError() {
        accountErrorTextView.setText("");
        setViewVisible(accountErrorTextView, false);
    }

    private void showPswError(String error) {
        pswErrorTextView.setText(error);
        showView(pswErrorTextView);
    }

    private void hidePswError() {
        pswErrorTextView.setText("");
        setViewVisible(pswErrorTextView, false);
    }

    /**
     * Each field check is called before the &&, so both run even after one fails and both inline
     * errors can appear together. For example, with both fields empty both errors show and the
     * method returns false without the agreement toast.
     */
    private boolean checkInput(boolean showErr) {
        boolean isValid = true;
        isValid = checkAccount(showErr) && isValid;
        isValid = checkPsw(showErr) && isValid;
        // The agreement is only checked once both fields are filled in
        if (!isValid) {
            return false;
        }
        return checkAgreement(showErr);
    }

    /**
     * The toast names both links using the same resource strings that build the agreement
     * sentence.
     */
    private boolean checkAgreement(boolean showError) {
        if (agreeCheckBox.isChecked()) {
            return true;
        } else {
            if (showError) {
                showToast(getFormattedString("ew_plat_ua_uncheck_tip",
                        getString("ew_privacy_policy_btn"),
                        getString("ew_term_of_use_btn")));
            }
            return false;
        }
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

    private boolean checkPsw(boolean showError) {
        if (TextUtils.isEmpty(pswEditText.getText().toString())) {
            if (showError) {
                showPswError(getString("ew_error_psw_empty"));
            }
            return false;
        }
        return true;
    }

    /**
     * Visible mode uses TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and hidden mode uses
     * TYPE_TEXT_VARIATION_PASSWORD, both with TYPE_CLASS_TEXT. Setting the input type can move the
     * cursor, so the selection is then placed after the last character.
     */
    private void setPswVisible(EditText editText, boolean isVisible) {
        if (isVisible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        Editable editable = editText.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Gaining focus hides the field's error. Losing focus runs the check with errors on: an empty
     * field shows its error and the check returns false, so the error stays; a filled field
     * returns true and its error is hidden.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.equals(accountEditText)) {
            if (hasFocus || checkAccount(true)) {
                hideAccountError();
            }
        } else if (view.equals(pswEditText)) {
            if (hasFocus || checkPsw(true)) {
                hidePswError();
            }
        }
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    /**
     * Swiping back is enabled for this page.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

}
