/*
 * Drives the account screens with Robolectric the way a user would: registration, login, forgotten
 * and reset password, binding, and setting and using an inheritance code. Views and strings are
 * looked up by resource name, text is typed, clicks are made, and the test reads the errors,
 * toasts, alerts and results each screen produces. Accounts and inheritance codes that a test only
 * needs as a starting point are created directly through AccountApi, using the codes the server
 * handler last issued. click advances the clock past the double-tap guard and waits until no
 * loading dialog is showing, so each assertion sees the finished request. Dialog counts taken
 * before and after a step show that local validation errors never start a request.
 */
package com.ew.intl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.bean.UserData;
import com.ew.intl.config.AppConfig;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.util.CryptoUtil;
import com.ew.intl.util.SmsCodeTimer;
import com.melberel.ddjkr.AppTestBase;
import com.melberel.ddjkr.server.EwServerHandler;
import java.time.Duration;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The seven ew account screens, driven as a user does, against the ew stand-in server. */
public class AccountScreensTest extends AppTestBase {
    /**
     * Each agreement page is expected at this base plus the page's name.
     */
    private static final String PAGE = "http://127.0.0.1:18080/ew/page/";

    @Before
    public void initAsTheGameDoes() throws Exception {
        initSdk();
        // The code countdown is a singleton, so it is stopped to keep a countdown from an earlier
        // test from disabling the code button.
        SmsCodeTimer.getInstance().stop();
    }

    @Test
    public void registerFromLoginScreenSignsTheNewUserIn() {
        PlatLoginActivity login = open(PlatLoginActivity.class);
        click(login, "ew_register_btn");
        PlatRegisterActivity r = started(login, PlatRegisterActivity.class);
        type(r, "ew_account_et", "ann@example.com");
        click(r, "ew_code_btn");
        // Right after the code is sent, the button shows the countdown text formatted with 60.
        assertEquals(s(r, "ew_get_code_count_down_text", "60"), t(r, "ew_code_btn").getText().toString());
        type(r, "ew_code_et", EwServerHandler.lastCode("ann@example.com"), "ew_psw_et", "abc123", "ew_psw_confirm_et", "abc123");
        v(r, "ew_checkbox").performClick();
        click(r, "ew_submit_btn");
        // result checks that the screen is finishing with this code and returns the user it passed
        // back.
        PlatUserData user = result(r, PlatRegisterActivity.RESULT_REGISTER_OK);
        assertEquals(AppConfig.getInstance().getUserData(r).getUserId(), user.getUserId());
        // The register screen's result is handed to the login screen, which then finishes with the
        // same user as its own login result.
        deliverResult(login, r);
        assertEquals(user.getUserId(), result(login, PlatLoginActivity.RESULT_LOGIN_OK).getUserId());
        assertTrue(canLogin("ann@example.com", "abc123"));
    }

    @Test
    public void registerRejectsEachMistakeAloneAndOpensTheAgreementPages() {
        PlatRegisterActivity r = open(PlatRegisterActivity.class);
        Spanned ua = (Spanned) t(r, "ew_ua_tv").getText();
        // The agreement text holds two clickable spans, the privacy policy first and the terms of
        // use second. Each opens the web screen with the matching title and URL.
        ClickableSpan[] links = ua.getSpans(0, ua.length(), ClickableSpan.class);
        String[][] pages = {{"ew_privacy_policy_btn", "privacy_policy"}, {"ew_term_of_use_btn", "term_of_use"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(t(r, "ew_ua_tv"));
            CommonWebActivity web = started(r, CommonWebActivity.class);
            assertEquals(s(r, pages[i][0]), web.getTitle().toString());
            // The web screen's WebView is the first child of its content view.
            WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(PAGE + pages[i][1], shadowOf(page).getLastLoadedUrl());
        }
        int shown = dialogs();
        // With an empty address, the code button only shows the address error.
        click(r, "ew_code_btn");
        error(r, "ew_account_error_tv", "ew_error_email_empty");
        // An empty form shows three field errors at once, and the unchanged dialog count proves no
        // request was made.
        click(r, "ew_submit_btn");
        error(r, "ew_account_error_tv", "ew_error_email_empty");
        error(r, "ew_code_error_tv", "ew_error_code_empty");
        error(r, "ew_psw_error_tv", "ew_error_psw_empty");
        assertEquals(shown, dialogs());
        String mail = "cat@example.com";
        type(r, "ew_account_et", mail);
        click(r, "ew_code_btn");
        toast(r, "ew_code_send_success");
        // The button stays disabled while the countdown runs.
        assertFalse(v(r, "ew_code_btn").isClickable());
        // Letting 61 seconds pass ends the 60-second countdown, after which the button text and
        // clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(s(r, "ew_get_code"), t(r, "ew_code_btn").getText().toString());
        assertTrue(v(r, "ew_code_btn").isClickable());
        type(r, "ew_code_et", "wrong1", "ew_psw_et", "abc123", "ew_psw_confirm_et", "abc123");
        v(r, "ew_checkbox").performClick();
        click(r, "ew_submit_btn");
        // A wrong code passes the local checks, and the server's message is shown in an alert.
        assertEquals("Wrong verification code", alert());
        type(r, "ew_code_et", EwServerHandler.lastCode(mail));
        shown = dialogs();
        // Each of these passwords is refused locally with the same format error: letters only,
        // digits only, five characters, and twenty-one characters. abc123 passes.
        for (String bad : new String[] {"abcdef", "123456", "ab12c", "abcdefghij1234567890x"}) {
            type(r, "ew_psw_et", bad, "ew_psw_confirm_et", bad);
            click(r, "ew_submit_btn");
            error(r, "ew_psw_error_tv", "ew_error_psw_format_invalid");
        }
        type(r, "ew_psw_et", "abc123", "ew_psw_confirm_et", "abc124");
        click(r, "ew_submit_btn");
        error(r, "ew_psw_confirm_error_tv", "ew_error_psw_confirm_not_match");
        type(r, "ew_psw_confirm_et", "abc123");
        // The checkbox was ticked earlier, so this second tap unticks it. Submit then stops at the
        // agreement toast, which names both page titles.
        v(r, "ew_checkbox").performClick();
        click(r, "ew_submit_btn");
        toast(r, "ew_plat_ua_uncheck_tip", s(r, "ew_privacy_policy_btn"), s(r, "ew_term_of_use_btn"));
        assertEquals(shown, dialogs());
        assertFalse(r.isFinishing());
        // Tapping the agreement text ticks the agreement again, after which the same form
        // registers.
        click(r, "ew_ua_tv");
        click(r, "ew_submit_btn");
        result(r, PlatRegisterActivity.RESULT_REGISTER_OK);
    }

    @Test
    public void loginAnswersTheSignedInUser() {
        String id = register("bob@example.com", "abc123").getUserId();
        // The session left by registering is dropped, so the login screen itself must sign the
        // user in.
        AppConfig.getInstance().setUserData(null);
        PlatLoginActivity s = open(PlatLoginActivity.class);
        type(s, "ew_account_et", "bob@example.com", "ew_psw_et", "abc123");
        click(s, "ew_submit_btn");
        PlatUserData user = result(s, PlatLoginActivity.RESULT_LOGIN_OK);
        UserData me = AppConfig.getInstance().getUserData(s);
        assertEquals(id, user.getUserId());
        // The concatenation compares all five fields of the saved session with the returned user
        // in one assertion.
        assertEquals(me.getUserId() + me.getUsername() + me.getToken() + me.getTimestamp() + me.getSign(),
                id + user.getUserName() + user.getToken() + user.getTimestamp() + user.getSign());
        assertTrue(user.getToken().length() > 0 && user.getSign().length() > 0 && user.getTimestamp() > 0);
    }

    @Test
    public void loginChecksFieldsShowsTheServersMessageAndTogglesThePassword() {
        register("bob@example.com", "abc123");
        PlatLoginActivity s = open(PlatLoginActivity.class);
        int shown = dialogs();
        click(s, "ew_submit_btn");
        error(s, "ew_account_error_tv", "ew_error_email_empty");
        error(s, "ew_psw_error_tv", "ew_error_psw_empty");
        assertEquals(shown, dialogs());
        type(s, "ew_account_et", "bob@example.com", "ew_psw_et", "abc124");
        click(s, "ew_submit_btn");
        // The server's refusal shows as an alert. The two new dialogs are the request's loading
        // dialog and this alert.
        assertEquals("Wrong e-mail address or password", alert());
        assertEquals(shown + 2, dialogs());
        assertFalse(s.isFinishing());
        EditText psw = (EditText) v(s, "ew_psw_et");
        // The password starts masked, and each tap on the show button toggles the masking.
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        v(s, "ew_show_psw_btn").performClick();
        assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        v(s, "ew_show_psw_btn").performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordResetsItThroughTheMailedCode() {
        register("dan@example.com", "abc123");
        PlatLoginActivity login = open(PlatLoginActivity.class);
        click(login, "ew_forgot_btn");
        PlatForgotPswActivity f = started(login, PlatForgotPswActivity.class);
        type(f, "ew_account_et", "dan@example.com");
        click(f, "ew_code_btn");
        type(f, "ew_code_et", EwServerHandler.lastCode("dan@example.com"));
        click(f, "ew_submit_btn");
        // A correct code finishes this screen and starts the reset screen.
        assertTrue(f.isFinishing());
        // turned: the screen is made again from its saved state
        PlatResetPswActivity reset = Robolectric.buildActivity(PlatResetPswActivity.class,
                started(f, PlatResetPswActivity.class).getIntent()).setup().recreate().get();
        type(reset, "ew_psw_et", "new456", "ew_psw_confirm_et", "new456");
        click(reset, "ew_submit_btn");
        toast(reset, "ew_reset_psw_success");
        assertTrue(reset.isFinishing());
        // The old password no longer works and the new one does.
        assertFalse(canLogin("dan@example.com", "abc123"));
        assertTrue(canLogin("dan@example.com", "new456"));
    }

    @Test
    public void forgotAndResetRejectMistakesAndLeavingAsksFirst() {
        register("eve@example.com", "abc123");
        PlatForgotPswActivity f = open(PlatForgotPswActivity.class);
        int shown = dialogs();
        click(f, "ew_submit_btn");
        error(f, "ew_account_error_tv", "ew_error_email_empty");
        error(f, "ew_code_error_tv", "ew_error_code_empty");
        assertEquals(shown, dialogs());
        type(f, "ew_account_et", "eve@example.com");
        click(f, "ew_code_btn");
        type(f, "ew_code_et", "wrong1");
        click(f, "ew_submit_btn");
        assertEquals("Wrong verification code", alert());
        assertFalse(f.isFinishing());
        type(f, "ew_code_et", EwServerHandler.lastCode("eve@example.com"));
        click(f, "ew_submit_btn");
        PlatResetPswActivity reset = started(f, PlatResetPswActivity.class);
        shown = dialogs();
        // The reset screen refuses five characters, letters only, a space inside, and twenty-one
        // characters, with no request made.
        for (String bad : new String[] {"abc12", "abcdefgh", "abc 123", "abcdefghij1234567890x"}) {
            type(reset, "ew_psw_et", bad, "ew_psw_confirm_et", bad);
            click(reset, "ew_submit_btn");
            error(reset, "ew_psw_error_tv", "ew_error_psw_format_invalid");
        }
        type(reset, "ew_psw_et", "new456", "ew_psw_confirm_et", "new457");
        click(reset, "ew_submit_btn");
        error(reset, "ew_psw_confirm_error_tv", "ew_error_psw_confirm_not_match");
        assertEquals(shown, dialogs());
        // Leaving asks for confirmation. The negative button keeps the screen, and the title back
        // button followed by the positive button closes it.
        reset.onBackPressed();
        assertEquals(s(reset, "ew_exit_tip"), alert());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(reset.isFinishing());
        click(reset, "ew_title_back");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());
        // The reset was never submitted, so the old password still works.
        assertTrue(canLogin("eve@example.com", "abc123"));
    }

    @Test
    public void bindGivesTheSignedInUserAnEmailAccount() {
        String id = register("fay@example.com", "abc123").getUserId();
        PlatBindActivity b = open(PlatBindActivity.class);
        // The signed-in user is bound to a new address and password, and the result carries the
        // same user id.
        type(b, "ew_account_et", "fay2@example.com", "ew_psw_et", "xyz789");
        v(b, "ew_checkbox").performClick();
        click(b, "ew_submit_btn");
        assertEquals(id, result(b, PlatBindActivity.RESULT_PLAT_BIND_SUCCESS).getUserId());
        // With the session dropped, signing in with the bound address restores the same user.
        AppConfig.getInstance().setUserData(null);
        assertTrue(canLogin("fay2@example.com", "xyz789"));
        assertEquals(id, AppConfig.getInstance().getUserData(b).getUserId());
    }

    @Test
    public void bindChecksFieldsAndAgreementAndShowsTheServersMessage() {
        register("gus@example.com", "abc123");
        // The second registration leaves that account signed in, so binding it to the first,
        // already registered address must fail on the server.
        register("hal@example.com", "abc123");
        PlatBindActivity b = open(PlatBindActivity.class);
        int shown = dialogs();
        click(b, "ew_submit_btn");
        error(b, "ew_account_error_tv", "ew_error_email_empty");
        error(b, "ew_psw_error_tv", "ew_error_psw_empty");
        type(b, "ew_account_et", "gus@example.com", "ew_psw_et", "abc123");
        click(b, "ew_submit_btn");
        // Without the agreement ticked, submit stops at the toast before any request.
        toast(b, "ew_plat_ua_uncheck_tip", s(b, "ew_privacy_policy_btn"), s(b, "ew_term_of_use_btn"));
        assertEquals(shown, dialogs());
        click(b, "ew_ua_tv");
        click(b, "ew_submit_btn");
        assertEquals("This e-mail address is already registered", alert());
        assertFalse(b.isFinishing());
    }

    @Test
    public void handOverCodeIsShownCopiedAndStored() {
        String name = register("ivy@example.com", "abc123").getUserName();
        InheritanceSettingActivity set = open(InheritanceSettingActivity.class);
        // The screen shows the user name as the ID, and the copy button puts it on the clipboard.
        assertEquals(s(set, "ew_id_title", name), t(set, "ew_id_tv").getText().toString());
        click(set, "ew_id_copy_btn");
        ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(name, clip.getPrimaryClip().getItemAt(0).getText().toString());
        toast(set, "ew_id_copy_success");
        type(set, "ew_code_et", "abc123", "ew_code_confirm_et", "abc123");
        click(set, "ew_submit_btn");
        assertEquals(s(set, "ew_set_inheritance_success"), alert());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(set.isFinishing());
        // Once set, the code works with the user name through the API's inheritance login.
        assertTrue(call(cb -> AccountApi.inheritanceLogin(name, "abc123", cb)) instanceof UserData);
    }

    @Test
    public void handOverCodeSignsInAsTheUserWhoSetIt() {
        PlatUserData old = register("jon@example.com", "abc123");
        call(cb -> AccountApi.setInheritanceCode("jon456", cb));
        // Registering the second account makes it the signed-in user, so the inheritance login
        // must switch back to the first.
        register("kim@example.com", "abc123");
        InheritanceLoginActivity in = open(InheritanceLoginActivity.class);
        type(in, "ew_id_et", old.getUserName(), "ew_code_et", "jon456");
        click(in, "ew_submit_btn");
        assertEquals(InheritanceLoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(in).getResultCode());
        assertEquals(old.getUserId(), AppConfig.getInstance().getUserData(in).getUserId());
    }

    @Test
    public void handOverCodesAreCheckedOnBothScreens() {
        String name = register("lea@example.com", "abc123").getUserName();
        InheritanceSettingActivity set = open(InheritanceSettingActivity.class);
        type(set, "ew_code_et", "abc123");
        // Submit stays disabled while the confirm field is empty.
        assertFalse(v(set, "ew_submit_btn").isEnabled());
        int shown = dialogs();
        // Five characters, seven letters, seven digits and thirteen characters are each refused
        // with the same toast, and none of them opens a dialog.
        for (String bad : new String[] {"abc12", "abcdefg", "1234567", "abcdef1234567"}) {
            type(set, "ew_code_et", bad, "ew_code_confirm_et", bad);
            click(set, "ew_submit_btn");
            toast(set, "ew_error_inheritance_invalid");
        }
        type(set, "ew_code_et", "abc123", "ew_code_confirm_et", "abc124");
        click(set, "ew_submit_btn");
        toast(set, "ew_error_inheritance_different");
        assertEquals(shown, dialogs());
        // The code is set through the API, so the login screen is tried against a known code.
        call(cb -> AccountApi.setInheritanceCode("abc123", cb));
        String me = AppConfig.getInstance().getUserData(set).getUserId();
        InheritanceLoginActivity in = open(InheritanceLoginActivity.class);
        type(in, "ew_id_et", name, "ew_code_et", "abc124");
        click(in, "ew_submit_btn");
        assertEquals("Wrong ID or inheritance code", alert());
        assertFalse(in.isFinishing());
        // A failed inheritance login leaves the signed-in user unchanged.
        assertEquals(me, AppConfig.getInstance().getUserData(in).getUserId());
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup runs the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(type, new Intent(activity, type)).setup().get();
    }

    private static View v(Activity a, String id) {
        // getIdentifier returns 0 for an unknown name, which makes findViewById return null and
        // the caller fail.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static TextView t(Activity a, String id) {
        return (TextView) v(a, id);
    }

    private static String s(Activity a, String name, Object... args) {
        // The args fill the string's format placeholders, for example the countdown's 60.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()), args);
    }

    private static void type(Activity a, String... idsAndTexts) {
        // The arguments come in pairs of id and text. An odd count runs past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            t(a, idsAndTexts[i]).setText(idsAndTexts[i + 1]);
        }
    }

    /** A tap past the double-tap guard, then waits while the screen shows its loading dialog. */
    private static void click(Activity a, String id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        v(a, id).performClick();
        // The click is done when the latest dialog is not a showing loading dialog. If no request
        // starts, this holds at once.
        assertTrue(idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        }));
    }

    private static void error(Activity a, String id, String text) {
        // An error counts only if its view is visible and shows the expected string.
        assertEquals(View.VISIBLE, v(a, id).getVisibility());
        assertEquals(s(a, text), t(a, id).getText().toString());
    }

    private static void toast(Activity a, String text, Object... args) {
        assertEquals(s(a, text, args), ShadowToast.getTextOfLatestToast());
        // Resetting keeps the next check from seeing this toast again.
        ShadowToast.reset();
    }

    private static int dialogs() {
        // The count covers every dialog shown so far, so equal counts before and after a step mean
        // no dialog appeared in between.
        return ShadowDialog.getShownDialogs().size();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must still be showing when its message is read.
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }

    private static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs the button's handler, such as a finish, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PlatUserData result(Activity a, int code) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        return (PlatUserData) shadowOf(a).getResultIntent().getSerializableExtra(PlatLoginActivity.EXTRA_USER_INFO);
    }

    /** Runs one AccountApi request; its data, or the ExError. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object call(Consumer<Callback> request) {
        // answer[1] marks arrival, since the data itself can be null.
        Object[] answer = {null, null};
        request.accept(new Callback() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
                answer[1] = true;
            }

            @Override
            public void onError(ExError error) {
                answer[0] = error;
                answer[1] = true;
            }
        });
        assertTrue(idleUntil(() -> answer[1] != null));
        return answer[0];
    }

    private static PlatUserData register(String mail, String psw) {
        // Code sending must succeed before registering. Passwords always go to the server as MD5
        // hashes.
        assertFalse(call(cb -> AccountApi.sendCode(mail, 0, cb)) instanceof ExError);
        return (PlatUserData) call(cb -> AccountApi.register(mail, CryptoUtil.toMD5(psw), EwServerHandler.lastCode(mail), cb));
    }

    private static boolean canLogin(String mail, String psw) {
        // Only a PlatUserData answer counts as a login, so an ExError gives false.
        return call(cb -> AccountApi.login(mail, CryptoUtil.toMD5(psw), cb)) instanceof PlatUserData;
    }
}
