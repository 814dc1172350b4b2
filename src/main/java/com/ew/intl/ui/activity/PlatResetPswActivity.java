/*
 * Collects and submits a new password for the account and code handed over by start, which packs
 * them as intent extras. onCreate takes those two values from saved state if there is any,
 * otherwise from the intent, then binds the views and wires the show/hide toggles. Each field is
 * checked when it loses focus, and all checks run again on submit. A valid password is hashed and
 * sent with AccountApi.resetPassword, and the page closes on success. Back asks for confirmation
 * before the page closes.
 */
package com.ew.intl.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.view.ImageCheckBox;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.CryptoUtil;
import com.ew.intl.util.PasswordRules;

public class PlatResetPswActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * These keys name both the intent extras and the saved-state entries, so loadArguments can
     * read either source the same way.
     */
    private final static String ACCOUNT_EXTRA = "Account";
    private final static String CODE_EXTRA = "Code";

    private String account;
    private String code;

    private TextView titleTv;
    private ImageView backBtn;

    private EditText pswEt;
    private TextView pswErrorTv;
    private EditText confirmEt;
    private TextView confirmErrorTv;
    private ImageCheckBox showPswCheckBox;
    private ImageCheckBox showConfirmCheckBox;

    private Button submitBtn;

    public static void start(Context context, String account, String code) {
        Intent intent = new Intent(context, PlatResetPswActivity.class);
        intent.putExtra(ACCOUNT_EXTRA, account);
        intent.putExtra(CODE_EXTRA, code);
        ActivityHelper.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ew_activity_plat_reset"));
        // The arguments are loaded before the views so that submit always has account and code.
        loadArguments(savedInstanceState);
        initViews();
        setupViews();
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    /**
     * A non-null bundle means the activity is being recreated, so the saved values take precedence
     * over the intent.
     */
    private void loadArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            account = savedInstanceState.getString(ACCOUNT_EXTRA);
            code = savedInstanceState.getString(CODE_EXTRA);
        } else {
            account = getIntent().getStringExtra(ACCOUNT_EXTRA);
            code = getIntent().getStringExtra(CODE_EXTRA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated page submit the same account and code without a
        // fresh intent.
        outState.putString(ACCOUNT_EXTRA, account);
        outState.putString(CODE_EXTRA, code);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {
        backBtn = (ImageView) findViewByName("ew_title_back");
        backBtn.setOnClickListener(this);

        titleTv = (TextView) findViewByName("ew_title_bar_center_tv");

        pswEt = (EditText) findViewByName("ew_psw_et");
        pswEt.setOnFocusChangeListener(this);
        pswErrorTv = (TextView) findViewByName("ew_psw_error_tv");
        confirmEt = (EditText) findViewByName("ew_psw_confirm_et");
        confirmEt.setOnFocusChangeListener(this);
        confirmErrorTv = (TextView) findViewByName("ew_psw_confirm_error_tv");
        showPswCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_btn");
        showConfirmCheckBox = (ImageCheckBox) findViewByName("ew_show_psw_confirm_btn");
        submitBtn = (Button) findViewByName("ew_submit_btn");
        submitBtn.setOnClickListener(this);
    }

    private void setupViews() {
        titleTv.setText(getString("ew_plat_account_reset_title"));

        // The false argument starts each field with its text hidden, and each toggle only changes
        // the input type of its own field.
        showPswCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"),
                false, new ImageCheckBox.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        setPswVisible(pswEt, isChecked);
                    }
                });
        showConfirmCheckBox.setup(getDrawableId("ew_psw_show"), getDrawableId("ew_psw_hide"),
                false, new ImageCheckBox.OnCheckChangedListener() {
                    @Override
                    public void onCheckChanged(boolean isChecked) {
                        setPswVisible(confirmEt, isChecked);
                    }
                });

        // Any text placed in the error views by the layout is cleared here, so the page opens with
        // no errors shown.
        clearErrors();
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title back button come here, so either one shows the
        // exit confirmation.
        showConfirmDialog(getString("ew_exit_tip"), getString("ew_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closePage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped, which keeps a double tap from
        // submitting twice.
        if (ClickGuard.isFastClick()) return;

        if (v.equals(backBtn)) {
            onBackPressed();
        } else if (v.equals(submitBtn)) {
            submit();
        }
    }

    private void submit() {
        // Errors from an earlier attempt are cleared first, so only the current failures remain
        // visible.
        clearErrors();
        if (!validateAll(true)) return;

        String psw = pswEt.getText().toString();
        // Only the MD5 result from CryptoUtil goes to the API, not the typed text.
        String encPsw = CryptoUtil.toMD5(psw);

        showLoading();
        // The loading indicator is hidden on both outcomes, and the page closes only in onSuccess.
        AccountApi.resetPassword(account, encPsw, code, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                hideLoading();
                showToast(getString("ew_reset_psw_success"));
                closePage();
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }
        });
    }

    private void clearErrors() {
        hidePswError();
        hideConfirmError();
    }

    private void showPswError(String error) {
        pswErrorTv.setText(error);
        showView(pswErrorTv);
    }

    private void hidePswError() {
        // Clearing the text as well as hiding the view means a later show with a new message never
        // flashes the old one.
        pswErrorTv.setText("");
        setViewVisible(pswErrorTv, false);
    }

    private void showConfirmError(String error) {
        confirmErrorTv.setText(error);
        showView(confirmErrorTv);
    }

    private void hideConfirmError() {
        confirmErrorTv.setText("");
        setViewVisible(confirmErrorTv, false);
    }

    /**
     * The single & runs both validators even when the first fails, so a submit can show the
     * password error and the mismatch error together.
     */
    private boolean validateAll(boolean showError) {
        return validatePsw(showError)
                & validateConfirm(showError);
    }

    private boolean validatePsw(boolean showError) {
        String psw = pswEt.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            if (showError) showPswError(getString("ew_error_psw_empty"));
            return false;
        }

        //长度限制
        if (psw.length() < 6 || psw.length() > 20) {
            showPswError(getString("ew_error_psw_format_invalid"));
            return false;
        }

        // Both PasswordRules checks must pass, and either failure gives the same format message.
        if (!(PasswordRules.isValidPswChars(psw) && PasswordRules.isValidPswPattern(psw))) {
            showPswError(getString("ew_error_psw_format_invalid"));
            return false;
        }

        return true;
    }

    private boolean validateConfirm(boolean showError) {
        String psw = pswEt.getText().toString();
        String confirmPsw = confirmEt.getText().toString();
        // Two empty fields count as equal and pass here, and validatePsw reports the empty
        // password instead.
        if (!TextUtils.equals(psw, confirmPsw)) {
            if (showError) showConfirmError(getString("ew_error_psw_confirm_not_match"));
            return false;
        }

        return true;
    }

    private void setPswVisible(EditText et, boolean visible) {
        if (visible) {
            // TYPE_CLASS_TEXT is combined with a password variation, so only the masking changes
            // between the two states.
            et.setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            et.setInputType(
                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the current
        // text.
        Editable text = et.getText();
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused field never shows its error, and leaving it runs its check with errors shown,
        // which either displays a message or hides the view again.
        if (v.equals(pswEt)) {
            if (hasFocus) {
                //hide error always while focused
                hidePswError();
            } else {
                //show error if input invalid
                if (validatePsw(true)) hidePswError();
            }
        } else if (v.equals(confirmEt)) {
            // The confirm field follows the same focus rule but compares against the password as
            // it is now, so editing the password later is not caught until the confirm field loses
            // focus again or the user submits.
            if (hasFocus) {
                hideConfirmError();
            } else {
                //checking confirm does not check psw
                if (validateConfirm(true)) hideConfirmError();
            }
        }
    }
}
