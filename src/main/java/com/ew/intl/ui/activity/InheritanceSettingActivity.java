/*
 * Lets the signed-in user set an inheritance code. The screen shows the username from AppConfig
 * user data as the ID with a copy button, a tip with two highlighted terms, and a code field with
 * a confirmation field. While typing, submit needs only both fields to be non-empty; the full
 * rules (length, letter and digit, match) are applied when submit is tapped. A valid code goes to
 * InheritanceManager.setInheritanceCode, and on success a dialog is shown whose button closes the
 * page.
 */
package com.ew.intl.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ew.intl.bean.InheritanceResult;
import com.ew.intl.config.AppConfig;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.helper.InheritanceManager;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.util.ClickGuard;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.PasswordRules;
import com.ew.intl.util.ResourceUtils;

public class InheritanceSettingActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag("InheritanceSettingActiv");

    // Widget
    private View backButton;
    private ImageButton copyIdButton;
    private TextView tipTextView, idTextView;
    private EditText codeEditText, confirmEditText;
    private Button submitButton;

    public static void start(Context context) {
        ActivityHelper.startActivity(context, InheritanceSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ew_activity_inheritance_set"));

        restoreState(savedInstanceState);
        initViews();
        initData();
    }

    private void restoreState(Bundle state) {
    }

    private void initViews() {
        backButton = findViewByName("ew_title_back");
        backButton.setOnClickListener(this);

        tipTextView = (TextView) findViewByName("ew_inheritance_tip");

        codeEditText = (EditText) findViewByName("ew_code_et");
        codeEditText.addTextChangedListener(this);

        confirmEditText = (EditText) findViewByName("ew_code_confirm_et");
        confirmEditText.addTextChangedListener(this);

        submitButton = (Button) findViewByName("ew_submit_btn");
        submitButton.setOnClickListener(this);

        idTextView = (TextView) findViewByName("ew_id_tv");
        copyIdButton = (ImageButton) findViewByName("ew_id_copy_btn");
        copyIdButton.setOnClickListener(this);
    }

    private void initData() {
        // The displayed ID and the value copied by copyIdButton both come from getUsername on the
        // same user data.
        idTextView.setText(getFormattedString("ew_id_title", AppConfig.getInstance().getUserData(this).getUsername()));
        tipTextView.setText(buildTipText());
        updateSubmitState();
    }

    /**
     * Each term is found with indexOf in the formatted tip. Its colour span starts one character
     * after the match and ends one character before the match ends, leaving the term's first and
     * last characters uncoloured. For a 6-character term found at index 10, the span covers
     * indices 11 to 14.
     */
    private Spannable buildTipText() {
        String id = getString("ew_inheritance_id");
        String code = getString("ew_inheritance_code");
        String text = getFormattedString("ew_inheritance_tip", id, code);

        int color = getColorByName("ew_red");

        Spannable span = new SpannableString(text);
        // A separate ForegroundColorSpan is created for each range because setting the same span
        // object again on a Spannable moves it rather than adding a second one.
        span.setSpan(new ForegroundColorSpan(color),
                text.indexOf(id) + 1,
                text.indexOf(id) + id.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color),
                text.indexOf(code) + 1,
                text.indexOf(code) + code.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected boolean needsTitleBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // When ClickGuard.isFastClick() returns true the tap is ignored for every button,
        // including the copy button.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (view.equals(submitButton)) {
            submit();
        } else if (view.equals(backButton)) {
            onBackPressed();
        } else if (view.equals(copyIdButton)) {
            String id = AppConfig.getInstance().getUserData(this).getUsername();
            // The string resource passed along with the ID is the success message for the copy.
            ActivityHelper.copyToClipboard(this, id, getString("ew_id_copy_success"));
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void submit() {
        // Submit can be enabled with any two non-empty values, so this full check is where a bad
        // code is first reported.
        if (!checkInput(true)) {
            return;
        }

        String code = codeEditText.getText().toString();

        // Loading is hidden first in both callback branches.
        showLoading();
        InheritanceManager.setInheritanceCode(this, code, new Callback<InheritanceResult>() {
            @Override
            public void onSuccess(InheritanceResult result) {
                onSubmitSuccess(result);
            }

            @Override
            public void onError(ExError error) {
                hideLoading();
                handleError(null, error);
            }

            public void onSubmitSuccess(InheritanceResult result) {
                hideLoading();
                // The page stays open until the dialog button is tapped; that handler dismisses
                // the dialog and then closes the page.
                showDialog(getString("ew_set_inheritance_success"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closePage();
                    }
                });
            }
        });
    }

    /**
     * Order: both fields non-empty, code length 6 to 12 inclusive, code contains a letter and a
     * digit, then code equals confirm. Only the code is checked against the rules; confirm only
     * has to match it. For example, code "abc123" with confirm "abc124" passes the first three
     * checks and fails on the match.
     */
    private boolean checkInput(boolean showToast) {
        String code = codeEditText.getText().toString();
        String confirm = confirmEditText.getText().toString();

        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(confirm)) {
            if (showToast) {
                showError(getString("ew_error_inheritance_empty"));
            }
            return false;
        }

        // + letter + digit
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

        // Unlike the checks above, the mismatch message is shown without consulting showToast; the
        // only caller passes true.
        if (!TextUtils.equals(code, confirm)) {
            showError(getString("ew_error_inheritance_different"));
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is tested here, so submit is enabled for "a" typed in both fields; the real
     * rules are reported by checkInput when submit is tapped.
     */
    private void updateSubmitState() {
        String code = codeEditText.getText().toString();
        String confirm = confirmEditText.getText().toString();

        submitButton.setEnabled(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(confirm));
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
        // Both fields share this watcher, so an edit to either one rechecks the button.
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
