/*
 * Drives the game bridge end to end under Robolectric: each test calls a static SdkPlatform
 * method, lets the main looper run, then reads the JSON the bridge passed to a named lets.sdk
 * callback through nextJs, or uses newJs to check that nothing was posted. Server behaviour is set
 * up beforehand through SuperSdkServerHandler and EwServerHandler. Screens the bridge opens are
 * taken with started, then finished or answered by the test. Most tests call initSdk first, and
 * login needs an account made by register, which reads the code EwServerHandler recorded for that
 * address.
 */
package com.dratemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.android.billingclient.api.TestStore;
import com.appsflyer.AppsFlyerLib;
import com.ew.intl.api.AccountApi;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.activity.InheritanceSettingActivity;
import com.ew.intl.ui.activity.CommonWebActivity;
import com.ew.intl.ui.activity.PlatLoginActivity;
import com.ew.intl.util.CryptoUtil;
import com.lorneren.open.SuperSDK;
import com.lorneren.ui.activity.NoticeActivity;
import com.lorneren.ui.activity.PopupActivity;
import com.melberel.ddjkr.AppTestBase;
import com.melberel.ddjkr.server.EwServerHandler;
import com.melberel.ddjkr.server.SuperSdkServerHandler;
import com.navercorp.nng.android.sdk.NNGLink;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The game bridge's jobs, each from SdkPlatform through the real layers to the stand-in server. */
public class SdkPlatformTest extends AppTestBase {
    /**
     * Pay request for product p1; one test also sends it with the order field cut out, and the
     * server order is expected to keep the cp-1 given here as its cpOrder.
     */
    private static final String PAY = "{\"productId\":\"p1\",\"productName\":\"100 Gems\",\"overseasPayId\":\"1001\","
            + "\"productNumber\":1,\"price\":160,\"serverId\":\"s1\",\"order\":\"cp-1\"}";
    /**
     * Role fields without braces, so callers can splice them into larger JSON objects next to keys
     * such as dataType or extend.
     */
    private static final String ROLE = "\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\","
            + "\"roleLevel\":\"10\",\"vipLevel\":\"0\",\"gameVer\":\"1.1.95\"";

    @Test
    public void initSdkAnswersSuccess() throws Exception {
        SdkPlatform.initSdk();
        // The answer's ret field is compared with EventType codes, as most bridge answers below
        // are.
        assertEquals(EventType.InitSdkSuccess, nextJs("lets.sdk.onInitSdkCallback").getInt("ret"));
        assertEquals("1095", SdkPlatform.getAppId());
        assertEquals("jp", SdkPlatform.getMetaData("packageType"));
        // An unknown metadata key yields null rather than an empty string or an exception.
        assertNull(SdkPlatform.getMetaData("no_such_key"));
    }

    @Test
    public void noticeComesFirstAndOnlyAsOftenAsItsCount() throws Exception {
        SuperSdkServerHandler.setNotice(1, "Maintenance", "Back at noon", 1);
        SdkPlatform.initSdk();
        // The notice screen opens before the init answer, and while it stays open the bridge posts
        // nothing.
        NoticeActivity notice = started(activity, NoticeActivity.class);
        assertTrue(newJs().isEmpty());
        notice.finish();
        assertEquals(EventType.InitSdkSuccess, nextJs("lets.sdk.onInitSdkCallback").getInt("ret"));
        // After restart, a second init answers at once and starts no notice screen, so the notice
        // does not repeat past its count.
        SdkPlatform.restart();
        SdkPlatform.initSdk();
        assertEquals(EventType.InitSdkSuccess, nextJs("lets.sdk.onInitSdkCallback").getInt("ret"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rejectedSignKeyFailsAndInitMayBeRetried() throws Exception {
        SuperSdkServerHandler.registerApp("1095", "another-key");
        SdkPlatform.initSdk();
        JSONObject ret = nextJs("lets.sdk.onInitSdkCallback");
        // With a sign key the server does not accept for app 1095, init answers InitSdkFail with a
        // non-empty message.
        assertEquals(EventType.InitSdkFail, ret.getInt("ret"));
        assertFalse(ret.getString("msg").isEmpty());
        // Registering the expected key again lets a second initSdk succeed, so a failed init
        // leaves the bridge able to retry.
        SuperSdkServerHandler.registerApp("1095", "bb95ks7q");
        SdkPlatform.initSdk();
        assertEquals(EventType.InitSdkSuccess, nextJs("lets.sdk.onInitSdkCallback").getInt("ret"));
    }

    @Test
    public void loginAnswersTheSignedInUser() throws Exception {
        initSdk();
        register("ann@example.com", "abc123");
        JSONObject ret = login("ann@example.com", "abc123");
        assertEquals(EventType.LoginSuccess, ret.getInt("ret"));
        assertEquals("jp_1", ret.getString("areaId"));
        assertFalse(ret.getString("token").isEmpty());
        assertFalse(ret.getString("sign").isEmpty());
        assertTrue(ret.getLong("timestamp") > 0);
        // The openId in the answer matches SdkPlatform.getOpenId afterwards, so the bridge keeps
        // the signed-in user for later calls.
        assertEquals(ret.getString("openId"), SdkPlatform.getOpenId());
        assertTrue(ret.getString("userName").startsWith("ew"));
    }

    @Test
    public void loginPopupShowsOnceADayBeforeTheCallback() throws Exception {
        SuperSdkServerHandler.addPopup(1, 11, "Welcome", "Event today");
        initSdk();
        register("ann@example.com", "abc123");
        SdkPlatform.login();
        // deliverResult hands the finished login screen's result back to the game activity, and
        // the popup opens before any login answer.
        deliverResult(activity, signIn("ann@example.com", "abc123"));
        PopupActivity popup = started(activity, PopupActivity.class);
        // Until the popup is closed no callback is posted; finishing it releases the LoginSuccess
        // answer.
        assertTrue(newJs().isEmpty());
        popup.finish();
        assertEquals(EventType.LoginSuccess, nextJs("lets.sdk.onLoginCallback").getInt("ret"));
        // With the started-screen queue emptied, the second login the same day answers success
        // directly, which it could not do if the popup were shown again.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(EventType.LoginSuccess, login("ann@example.com", "abc123").getInt("ret"));
    }

    @Test
    public void backOnLoginScreenCancels() throws Exception {
        initSdk();
        SdkPlatform.login();
        PlatLoginActivity screen = started(activity, PlatLoginActivity.class);
        // Back on the login screen, once its result is delivered, reaches the game as LoginCancel.
        screen.onBackPressed();
        deliverResult(activity, screen);
        assertEquals(EventType.LoginCancel, nextJs("lets.sdk.onLoginCallback").getInt("ret"));
    }

    @Test
    public void wrongPasswordStaysOnScreenWithoutCallback() throws Exception {
        initSdk();
        register("bob@example.com", "abc123");
        SdkPlatform.login();
        PlatLoginActivity screen = signIn("bob@example.com", "wrong99");
        // Half a second of looper time lets the failed request answer; the screen stays open with
        // an alert dialog and the game hears nothing, so the user can try again.
        idleFor(500);
        assertFalse(screen.isFinishing());
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(newJs().isEmpty());
    }

    @Test
    public void switchAccountAnswersTwiceWithTheNewUser() throws Exception {
        initSdk();
        register("ann@example.com", "abc123");
        register("cat@example.com", "abc123");
        String first = login("ann@example.com", "abc123").getString("openId");
        SdkPlatform.switchAccount();
        // switchAccount answers once with type 2 before any sign-in, then once more with type 1
        // after the new user signs in.
        assertEquals(2, nextJs("lets.sdk.onSwitchAccountCallback").getInt("type"));
        PlatLoginActivity screen = signIn("cat@example.com", "abc123");
        deliverResult(activity, screen);
        JSONObject ret = nextJs("lets.sdk.onSwitchAccountCallback");
        assertEquals(1, ret.getInt("type"));
        // The second answer names an openId different from the first login's, and getOpenId
        // follows it.
        assertFalse(first.equals(ret.getString("openId")));
        assertEquals(ret.getString("openId"), SdkPlatform.getOpenId());
    }

    @Test
    public void unpaidStoreEndsPayInCancel() throws Exception {
        SuperSdkServerHandler.addPopup(2, 21, "Sale", "Double gems");
        initSdk();
        register("ann@example.com", "abc123");
        login("ann@example.com", "abc123");
        // Screens left over from login are dropped, so the null check below sees only what the
        // first pay started.
        shadowOf(activity).clearNextStartedActivities();
        // Without an order field, pay posts nothing and opens no screen.
        SdkPlatform.pay(PAY.replace(",\"order\":\"cp-1\"", ""));
        assertTrue(newJs().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        SdkPlatform.pay(PAY);
        // With the order, the pay popup is shown and closed before the Google pay screen opens;
        // the unpaid store then ends the purchase as PayCancel.
        started(activity, PopupActivity.class).finish();
        started(activity, com.ew.intl.google.GooglePayActivity.class);
        assertEquals(EventType.PayCancel, nextJs("lets.sdk.onPayCallback").getInt("ret"));
        // The server still created an order for the attempt and kept the game's order id from the
        // request.
        Map<String, String> order = SuperSdkServerHandler.getOrder(SuperSdkServerHandler.lastOrderId());
        assertEquals("cp-1", order.get("cpOrder"));
    }

    @Test
    public void paidStoreEndsPayInSuccess() throws Exception {
        initSdk();
        register("ann@example.com", "abc123");
        login("ann@example.com", "abc123");
        // The paid flag is static store state, so the finally block resets it even when an
        // assertion fails, keeping it out of later tests.
        TestStore.setPaid(true);
        try {
            SdkPlatform.pay(PAY);
            started(activity, com.ew.intl.google.GooglePayActivity.class);
            assertEquals(EventType.PaySuccess, nextJs("lets.sdk.onPayCallback").getInt("ret"));
            // An empty owned list after PaySuccess means the purchase was consumed rather than
            // left in the store.
            assertTrue(TestStore.owned().isEmpty());
        } finally {
            TestStore.reset();
        }
    }

    @Test
    public void productListNamesTheGamesIds() throws Exception {
        initSdk();
        SdkPlatform.getProductList("[\"1001\",\"1002\"]");
        JSONObject ret = nextJs("lets.sdk.onGetPruductListCallBack");
        assertEquals(EventType.GetProductListSuccess, ret.getInt("ret"));
        JSONArray list = ret.getJSONArray("list");
        assertEquals(2, list.length());
        // Accepts the two ids in either order: removing the first entry's id from 10011002 must
        // leave the second's, e.g. a first id of 1001 leaves 1002, and a first id of 1002 leaves
        // 1001.
        assertEquals("10011002".replace(list.getJSONObject(0).getString("productId"), ""), list.getJSONObject(1).getString("productId"));
        assertEquals("JPY", list.getJSONObject(0).getString("currency"));
        assertFalse(list.getJSONObject(0).getString("price").isEmpty());
        // An id the store does not know gives GetProductListFail, and a null list posts no answer
        // at all.
        SdkPlatform.getProductList("[\"9999\"]");
        assertEquals(EventType.GetProductListFail, nextJs("lets.sdk.onGetPruductListCallBack").getInt("ret"));
        SdkPlatform.getProductList(null);
        assertTrue(newJs().isEmpty());
    }

    @Test
    public void collectDataReachesTheTrackersByDataType() throws Exception {
        initSdk();
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getLoggedEvents();
        // The AppsFlyer log is shared between tests, so it is cleared before counting.
        events.clear();
        SdkPlatform.collectData("{\"dataType\":2,\"extend\":\"x\"," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":3," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":7," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":6,\"extend\":\"x\"," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":1," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":5," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":8," + ROLE + "}");
        SdkPlatform.collectData("{\"dataType\":4,\"extend\":\"x\"," + ROLE + "}");
        // Waits for five events, then idles 300 ms more, so any extra late event would show up in
        // the exact count below.
        idleUntil(() -> events.size() >= 5);
        idleFor(300);
        java.util.Set<String> names = new java.util.TreeSet<>();
        events.forEach(e -> names.add(e.getKey()));
        // Eight calls yield five events with five distinct names, so at least three of the calls
        // log nothing.
        assertEquals("[af_2retention, af_add_to_cart, af_level_achieved, af_tutorial_completion, create_role]", names.toString());
        assertEquals(5, events.size());
    }

    @Test
    public void userCenterShowsTheSignedInUsersId() throws Exception {
        initSdk();
        register("ann@example.com", "abc123");
        String name = login("ann@example.com", "abc123").getString("userName");
        SdkPlatform.gotoUserCenter();
        InheritanceSettingActivity screen = started(activity, InheritanceSettingActivity.class);
        // The id view is found by resource name, and its text must contain the userName that login
        // returned.
        TextView id = screen.findViewById(screen.getResources().getIdentifier("ew_id_tv", "id", screen.getPackageName()));
        assertTrue(id.getText().toString().contains(name));
    }

    @Test
    public void customServiceAndCommunityOpenTheirPages() throws Exception {
        initSdk();
        SdkPlatform.gotoCustomService("{" + ROLE + "}");
        CommonWebActivity web = started(activity, CommonWebActivity.class);
        // The customer service page opens in CommonWebActivity, and its path is looked for in the
        // intent extras.
        assertTrue(web.getIntent().getExtras().toString().contains("/ew/page/customer_service"));
        // A role holding only serverId, and the DISCORD type, open no screen, as the final null
        // check confirms.
        SdkPlatform.gotoCustomService("{\"serverId\":\"s1\"}");
        SdkPlatform.gotoCommunityCenter("{\"type\":\"DISCORD\"}");
        // Counting cafe ids before the CAFE call lets the sublist hold only the ids this call
        // opened.
        int before = NNGLink.getOpenedCafeIds().size();
        SdkPlatform.gotoCommunityCenter("{\"type\":\"CAFE\"}");
        idleUntil(() -> NNGLink.getOpenedCafeIds().size() > before);
        assertEquals(List.of(31415), NNGLink.getOpenedCafeIds().subList(before, NNGLink.getOpenedCafeIds().size()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backLogsOutAndExitFlowAnswers() throws Exception {
        initSdk();
        SdkPlatform.gotoStoreReview();
        assertTrue(newJs().isEmpty());
        // Back in the game answers onLogoutCallback with LogoutSuccess.
        SdkPlatform.onBackPressed();
        assertEquals(EventType.LogoutSuccess, nextJs("lets.sdk.onLogoutCallback").getInt("ret"));
        boolean[] exited = {false};
        // The exit flow is driven by the looper until it runs the given callback.
        SuperSDK.doExit(activity, () -> exited[0] = true);
        idleUntil(() -> exited[0]);
        assertTrue(exited[0]);
        SdkPlatform.setServerId("s9");
        assertEquals("s9", SdkPlatform.getServerId());
    }

    @Test
    public void lifecycleForwardersReachTheChannel() throws Exception {
        initSdk();
        // Logging is switched on through the private static logEnabled field so the forwarders'
        // log lines can be checked; finally sets the field to null even if a forwarder throws.
        java.lang.reflect.Field log = com.lorneren.util.LogUtils.class.getDeclaredField("logEnabled");
        log.setAccessible(true);
        log.set(null, Boolean.TRUE);
        try {
            SdkPlatform.onStart();
            SdkPlatform.onRestart();
            SdkPlatform.onResume();
            SdkPlatform.onPause();
            SdkPlatform.onStop();
            SdkPlatform.onDestroy();
            SdkPlatform.onNewIntent(new android.content.Intent());
            SdkPlatform.onRequestPermissionsResult(1, new String[0], new int[0]);
        } finally {
            log.set(null, null);
        }
        StringBuilder seen = new StringBuilder();
        org.robolectric.shadows.ShadowLog.getLogs().forEach(l -> seen.append(l.msg).append('\n'));
        for (String hook : new String[] {"onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onNewIntent", "onRequestPermissionsResult"}) {
            // Each hook's log line must name both the hook and the game activity, showing the call
            // reached the channel with that activity.
            assertTrue(hook, seen.toString().contains(hook + "() called with: activity = [" + activity));
        }
    }

    /**
     * Creates an account through AccountApi directly: sendCode, then register with the MD5 of the
     * password and the code the server handler last issued for the address; any error fails the
     * test inside the callback.
     */
    private void register(String email, String psw) {
        boolean[] done = {false};
        AccountApi.sendCode(email, 0, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                AccountApi.register(email, CryptoUtil.toMD5(psw), EwServerHandler.lastCode(email), new Callback<com.ew.intl.bean.PlatUserData>() {
                    @Override
                    public void onSuccess(com.ew.intl.bean.PlatUserData d) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(ExError e) {
                        throw new AssertionError(e.getMsg());
                    }
                });
            }

            @Override
            public void onError(ExError e) {
                throw new AssertionError(e.getMsg());
            }
        });
        // idleUntil's result is asserted, so a register that never answers fails the test instead
        // of passing silently.
        assertTrue(idleUntil(() -> done[0]));
    }

    /**
     * Fills and submits the login screen the bridge opened, then returns it unfinished, so callers
     * choose whether to deliver its result or inspect it.
     */
    private PlatLoginActivity signIn(String email, String psw) {
        PlatLoginActivity screen = started(activity, PlatLoginActivity.class);
        text(screen, "ew_account_et").setText(email);
        text(screen, "ew_psw_et").setText(psw);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        text(screen, "ew_submit_btn").performClick();
        return screen;
    }

    /**
     * Runs a full login: the bridge call, the screen sign-in and the result delivery, then returns
     * the onLoginCallback JSON.
     */
    private JSONObject login(String email, String psw) throws Exception {
        SdkPlatform.login();
        deliverResult(activity, signIn(email, psw));
        return nextJs("lets.sdk.onLoginCallback");
    }

    /**
     * Looks up a view by resource name through getIdentifier in the screen's own package.
     */
    private static TextView text(Activity screen, String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }
}
