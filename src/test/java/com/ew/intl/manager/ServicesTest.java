/*
 * Exercises the ew services against the local server handler and against tracker and cafe library
 * classes that record their calls. AccountDatabase keeps a list of saved accounts whose storage
 * depends on the key taken from the init data content. UiCallbacks deliver account info and init
 * data, AdvertisingIdHelper answers only off the main thread, PurchaseReporter sends each game
 * event to three trackers, and CafeManager opens the cafe. The helpers share one pattern: start
 * work, then idle the main looper until a recorded result appears. The call helper also records
 * which thread the callback ran on, and ev waits for a named event in one tracker's log.
 */
package com.ew.intl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.appsflyer.AppsFlyerLib;
import com.dratemex.SdkPlatform;
import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.AccountInfo;
import com.ew.intl.bean.AccountResult;
import com.ew.intl.bean.InitData;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.cafe.CafeManager;
import com.ew.intl.config.AppConfig;
import com.ew.intl.google.AdvertisingIdHelper;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.open.Callback;
import com.ew.intl.open.CollectInfo;
import com.ew.intl.open.ExError;
import com.ew.intl.ui.activity.PlatLoginActivity;
import com.ew.intl.util.CryptoUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melberel.ddjkr.AppTestBase;
import com.melberel.ddjkr.server.EwServerHandler;
import com.navercorp.nng.android.sdk.NNGLink;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The ew services: saved accounts, account info and init data, ad id, analytics, cafe. */
public class ServicesTest extends AppTestBase {
    /**
     * Saving puts the account at the front. Saving 1, 2 and 3 gives [3, 2, 1], and saving 1 again
     * moves it to the front with its new name, giving [1, 3, 2] with no duplicate.
     */
    @Test
    public void savedAccountsComeBackNewestFirst() throws Exception {
        initSdk();
        AccountDatabase db = new AccountDatabase(activity);
        for (String id : new String[]{"1", "2", "3"}) {
            db.saveAccount(new AccountInfo(id, "user" + id));
        }
        db.saveAccount(new AccountInfo("1", "ann"));
        assertEquals("[1, 3, 2]", ids(db));
        assertEquals("ann", db.getAccountByOpenId("1").getUserName());
        assertNull(db.getAccountByOpenId("9"));
        assertEquals("1", db.getFirstAccount().getOpenId());
        db.removeAccount("3");
        // A new AccountDatabase reads from storage, so this checks that the removal was persisted
        // and not only held in memory.
        assertEquals("[1, 2]", ids(new AccountDatabase(activity)));
        db.removeAccount("1");
        db.removeAccount("2");
        assertEquals("[]", ids(new AccountDatabase(activity)));
        db.saveAccount(new AccountInfo("1", "ann"));
        // clear empties both the in-memory list and the stored file, as the last two checks show.
        db.clear();
        assertNull(db.getFirstAccount());
        assertEquals("[]", ids(db));
        assertEquals("[]", ids(new AccountDatabase(activity)));
    }

    @Test
    public void undecryptableFileIsDeletedAndWithoutKeyNothingIsStored() throws Exception {
        // key() sets the init data content, and the account file can only be read back under the
        // same value.
        key("k1");
        new AccountDatabase(activity).saveAccount(new AccountInfo("1", "ann"));
        assertEquals("[1]", ids(new AccountDatabase(activity)));
        key("k2");
        // Under a different key the file cannot be read, and the list comes back empty.
        assertEquals("[]", ids(new AccountDatabase(activity)));
        key("k1");
        // Returning to the first key still finds nothing, so the unreadable file was deleted
        // rather than kept.
        assertEquals("[]", ids(new AccountDatabase(activity)));
        key(null);
        // With no init data at all, the save leaves nothing that the first key could read later.
        new AccountDatabase(activity).saveAccount(new AccountInfo("2", "bob"));
        key("k1");
        assertEquals("[]", ids(new AccountDatabase(activity)));
    }

    @Test
    public void channelSavesTheSignedInAccount() throws Exception {
        initSdk();
        PlatUserData user = register("ann@example.com");
        SdkPlatform.login();
        // The login screen's OK result, carrying the user, is fed back through the platform as the
        // game would forward it.
        SdkPlatform.onActivityResult(PlatLoginActivity.REQUEST_LOGIN, PlatLoginActivity.RESULT_LOGIN_OK,
                new Intent().putExtra(PlatLoginActivity.EXTRA_USER_INFO, user));
        assertEquals(user.getUserId(), nextJs("lets.sdk.onLoginCallback").getString("openId"));
        // The channel login also saves the account, so it becomes the first saved account.
        assertEquals(user.getUserId(), new AccountDatabase(activity).getFirstAccount().getOpenId());
    }

    @Test
    public void accountInfoInitDataAndServerErrorsArriveOnTheUiThread() throws Exception {
        initSdk();
        PlatUserData user = register("ann@example.com");
        AccountResult info = (AccountResult) call(cb -> UiCallbacks.fetchAccountInfo(activity, cb));
        assertEquals(user.getUserId(), info.getUserId());
        assertEquals("ann@example.com", info.getEmail());
        assertFalse(((InitData) call(cb -> UiCallbacks.fetchInitData(activity, cb))).getContent().isEmpty());
        // Without user data, the account info request fails with code -1005, and call still checks
        // that the error arrives on the UI thread.
        AppConfig.getInstance().setUserData(null);
        ExError error = (ExError) call(cb -> UiCallbacks.fetchAccountInfo(activity, cb));
        assertEquals(-1005, error.getCode());
        assertEquals("Please sign in again", error.getMsg());
    }

    @Test
    public void advertisingIdOnlyOffTheMainThread() throws Exception {
        ExecutorService bg = Executors.newSingleThreadExecutor();
        // Each lookup runs on a single background thread, because the helper answers only off the
        // main thread.
        String id = bg.submit(() -> AdvertisingIdHelper.getAdvertisingId(activity)).get();
        assertNotNull(id);
        // A second lookup returns the same id.
        assertEquals(id, bg.submit(() -> AdvertisingIdHelper.getAdvertisingId(activity)).get());
        assertFalse(bg.submit(() -> AdvertisingIdHelper.isLimitAdTrackingEnabled(activity)).get());
        // Setting this meta-data flag turns limited ad tracking on for the following checks.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("stub_limit_ad_tracking", true);
        assertTrue(bg.submit(() -> AdvertisingIdHelper.isLimitAdTrackingEnabled(activity)).get());
        // Called on the test thread instead of the executor, the lookup returns null.
        assertNull(AdvertisingIdHelper.getAdvertisingId(activity));
        // A null context gives no id and reports tracking as not limited.
        assertNull(bg.submit(() -> AdvertisingIdHelper.getAdvertisingId(null)).get());
        assertFalse(bg.submit(() -> AdvertisingIdHelper.isLimitAdTrackingEnabled(null)).get());
        bg.shutdown();
    }

    @Test
    public void reporterEventsReachTheThreeTrackersWithTheirValues() throws Exception {
        initSdk();
        var logs = clearedLogs();
        CollectInfo info = new CollectInfo();
        info.setExtra("gift_opened");
        PurchaseReporter.onSignUpFinish(activity, 100);
        PurchaseReporter.onPurchaseStart(activity, "160", "JPY", "bb_gem_100", "100 Gems", "cp-1");
        PurchaseReporter.onPurchaseSuccess(activity, "800", "USD", "500 Gems", "bb_gem_500", "EW-9", "GPA.9");
        PurchaseReporter.onLevelUp(activity, "7");
        PurchaseReporter.onLevelUp(activity, "10");
        PurchaseReporter.onRoleCreate(info);
        PurchaseReporter.onLoginGame(activity, info);
        PurchaseReporter.onTutorialComplete(activity, info);
        PurchaseReporter.onOtherEvent(activity, info);
        // Each row lists the event names one tracker uses, in the same order as the logs from
        // clearedLogs: row 0 is AppsFlyer, row 1 is the Facebook logger and row 2 is Firebase.
        // Columns 0 to 7 follow the reporter calls above.
        String[][] names = {
                {"af_complete_registration", "af_initiated_checkout", "af_purchase", "af_level_achieved", "af_login",
                        "create_role", "af_tutorial_completion", "gift_opened"},
                {"fb_mobile_complete_registration", "fb_mobile_initiated_checkout", "fb_mobile_purchase",
                        "fb_mobile_level_achieved", "login", "create_role", "fb_mobile_tutorial_completion", "gift_opened"},
                {"sign_up", "begin_checkout", "purchase", "level_up", "login", "create_role", "tutorial_complete",
                        "gift_opened"}};
        for (int i = 0; i < 3; i++) {
            var log = logs.get(i);
            String levelUp = names[i][3];
            // The sign-up event carries a single value, "Plat".
            assertEquals("[Plat]", flat(ev(log, names[i][0])).toString());
            // The price string "160" arrives as the number 160.0. flat is used because some
            // trackers nest item fields in Bundle arrays.
            assertTrue(flat(ev(log, names[i][1])).containsAll(List.of(160.0, "JPY", "bb_gem_100", "100 Gems", "cp-1")));
            assertTrue(flat(ev(log, names[i][2])).containsAll(List.of(800.0, "USD", "bb_gem_500", "500 Gems", "EW-9", "GPA.9")));
            // Of the two level-up calls, only one yields an event, as the count below checks, and
            // its only value is 2.
            assertEquals("[2]", flat(ev(log, levelUp)).toString());
            // The remaining events only have to appear, and ev fails with the event's name if one
            // never does.
            for (int n = 4; n < names[i].length; n++) {
                ev(log, names[i][n]);
            }
            assertEquals(1, new ArrayList<>(log).stream().filter(e -> e.getKey().equals(levelUp)).count());
        }
    }

    @Test
    public void aFailingTrackerDoesNotStopThePurchaseEventsOfTheOthers() throws Exception {
        initSdk();
        var logs = clearedLogs();
        // Only the AppsFlyer class is made to fail. The other two trackers must still get both
        // purchase events, and the finally block turns the failure off for later tests.
        AppsFlyerLib.setFailing(true);
        try {
            PurchaseReporter.onPurchaseStart(activity, "160", "JPY", "bb_gem_100", "100 Gems", "cp-1");
            PurchaseReporter.onPurchaseSuccess(activity, "160", "JPY", "100 Gems", "bb_gem_100", "EW-1", "GPA.1");
            ev(logs.get(1), "fb_mobile_initiated_checkout");
            ev(logs.get(1), "fb_mobile_purchase");
            ev(logs.get(2), "begin_checkout");
            ev(logs.get(2), "purchase");
        } finally {
            AppsFlyerLib.setFailing(false);
        }
        // The failing tracker logged nothing.
        assertTrue(logs.get(0).isEmpty());
    }

    @Test
    public void cafeClientGetsTheEwSettingsAndOpensTheCafe() {
        ActivityHelper.init(activity);
        CafeManager.getInstance().init(activity);
        // The list of opened cafe ids is shared, so only the entries added after this point are
        // checked.
        List<Integer> opened = NNGLink.getOpenedCafeIds();
        int before = opened.size();
        CafeManager.getInstance().launchCafe(activity);
        List<Integer> mine = opened.subList(before, opened.size());
        assertEquals(List.of(31415), new ArrayList<>(mine));
        mine.clear(); // the stand-in's record of openings is shared with later tests
        String log = ShadowLog.getLogsForTag("NNGLink").toString();
        // The log must show init with the client and cafe ids, with video recording switched off.
        assertTrue(log, log.contains("init: clientId=bbcafe, cafeId=31415") && log.contains("setUseVideoRecord: false"));
    }

    private static List<List<Map.Entry<String, Map<String, Object>>>> clearedLogs() {
        // The live log lists are returned after clearing, so events logged later appear in them.
        // Their order fixes the tracker index used in the tests.
        var logs = List.of(AppsFlyerLib.getLoggedEvents(), AppEventsLogger.getLoggedEvents(),
                FirebaseAnalytics.getLoggedEvents());
        logs.forEach(List::clear);
        return logs;
    }

    private PlatUserData register(String email) {
        // The password goes to the server as an MD5 hash, with the code the server last issued for
        // that address.
        call(cb -> AccountApi.sendCode(email, 0, cb));
        return (PlatUserData) call(cb -> AccountApi.register(email, CryptoUtil.toMD5("abc123"),
                EwServerHandler.lastCode(email), cb));
    }

    /** The result or ExError, which must arrive on the UI thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(Consumer<Callback> api) {
        // out[1] marks that a callback arrived, since the result itself can be null. Until then it
        // stays null.
        Object[] out = new Object[2];
        api.accept(new Callback() {
            @Override
            public void onSuccess(Object result) {
                out[0] = result;
                // This records whether the callback ran on the main looper's thread.
                out[1] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onError(ExError error) {
                // Errors take the same path, so they are returned and thread-checked just like
                // results.
                onSuccess(error);
            }
        });
        assertTrue(idleUntil(() -> out[1] != null));
        // Any callback off the UI thread fails here.
        assertEquals(true, out[1]);
        return out[0];
    }

    private static void key(String key) throws Exception {
        // A null key removes the init data. Any other key becomes the content of a new InitData.
        AppConfig.getInstance().setInitData(key == null ? null : InitData.fromJson(new JSONObject().put("content", key)));
    }

    private static String ids(AccountDatabase db) {
        return db.getAccounts().stream().map(AccountInfo::getOpenId).collect(Collectors.toList()).toString();
    }

    private static Map<String, Object> ev(List<Map.Entry<String, Map<String, Object>>> log, String name) {
        Object[] found = new Object[1];
        // The log is copied before streaming, and the value map of the first matching event is
        // returned. The event name serves as the failure message.
        assertTrue(name, idleUntil(() -> new ArrayList<>(log).stream().filter(e -> e.getKey().equals(name))
                .peek(e -> found[0] = e.getValue()).findFirst().isPresent()));
        @SuppressWarnings("unchecked")
        Map<String, Object> values = (Map<String, Object>) found[0];
        return values;
    }

    private static List<Object> flat(Map<String, Object> values) {
        List<Object> out = new ArrayList<>();
        for (Object v : values.values()) {
            // A Bundle array value is flattened into the values of each bundle's entries. For
            // example, an item bundle holding a price and a currency adds both. Other values are
            // added as they are.
            if (v instanceof Bundle[]) {
                for (Bundle item : (Bundle[]) v) {
                    item.keySet().forEach(k -> out.add(item.get(k)));
                }
            } else {
                out.add(v);
            }
        }
        return out;
    }
}
