/*
 * Base for the pay tests: before each test it inits the SDK, creates and signs in one fixed
 * account and keeps its userId; after each test it empties the Google and ONE test stores. Answer
 * collects callback results and waits on the looper for them. The helpers build pay configs,
 * server orders and purchase records, list the user's record files, find the message dialog being
 * shown and read AppsFlyer purchase receipts.
 */
package com.ew.intl.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.appsflyer.AppsFlyerLib;
import com.ew.intl.api.AccountApi;
import com.ew.intl.bean.ApiRequest;
import com.ew.intl.bean.PlatUserData;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.config.AppConfig;
import com.ew.intl.config.storage.StoragePaths;
import com.ew.intl.manager.PayManager;
import com.ew.intl.open.Callback;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayConfig;
import com.ew.intl.open.SimpleCallback;
import com.ew.intl.util.CryptoUtil;
import com.ew.intl.util.ResourceUtils;
import com.gaa.sdk.iap.TestOneStore;
import com.melberel.ddjkr.AppTestBase;
import com.melberel.ddjkr.server.EwServerHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Signs a user in (with init data, the record key) and offers the pay tests' helpers. */
public abstract class PayTestBase extends AppTestBase {
    private static final String EMAIL = "ann@example.com";
    protected String userId;

    /** The answers a Callback or SimpleCallback got: how many, the last data or error, the thread. */
    protected static final class Answer<T> implements Callback<T>, SimpleCallback<T> {
        /**
         * Counts answers of either kind; data and error hold only the latest, and thread is set
         * only on success.
         */
        int count;
        T data;
        ExError error;
        Thread thread;

        @Override
        public void onSuccess(T d) {
            count++;
            data = d;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(ExError e) {
            count++;
            error = e;
        }

        /**
         * SimpleCallback answers go through onSuccess, so they are counted and stored the same
         * way.
         */
        @Override
        public void callback(T d) {
            onSuccess(d);
        }

        /**
         * Waits until an answer has arrived; an error fails the test with its code and message in
         * the assertion text.
         */
        T data() {
            assertTrue("no answer", idleUntil(() -> count > 0));
            assertNull(error == null ? null : error.getCode() + " " + error.getMsg(), error);
            return data;
        }

        ExError error() {
            assertTrue("no answer", idleUntil(() -> count > 0));
            assertNotNull("no error", error);
            return error;
        }
    }

    @Before
    public void signIn() throws Exception {
        // The store is static and outlives each test, so it is reset before signing in.
        TestStore.reset();
        AppsFlyerLib.getLoggedEvents().clear();
        initSdk(); // the channel fetches the init data (UiCallbacks.fetchInitData)
        // Init data must exist, because its content is the key that record files are encrypted
        // with.
        assertNotNull(AppConfig.getInstance().getInitData(activity));
        Answer<Void> sent = new Answer<>();
        // sendCode, then register with the code the server handler issued, then login; each data()
        // call fails the setup on an error.
        AccountApi.sendCode(EMAIL, 0, sent);
        sent.data();
        String md5 = CryptoUtil.toMD5("abc123");
        Answer<PlatUserData> register = new Answer<>();
        AccountApi.register(EMAIL, md5, EwServerHandler.lastCode(EMAIL), register);
        register.data();
        Answer<PlatUserData> login = new Answer<>();
        AccountApi.login(EMAIL, md5, login);
        userId = login.data().getUserId();
        assertEquals(userId, AppConfig.getInstance().getUserData(activity).getUserId());
    }

    @After
    public void resetStores() {
        TestStore.reset();
        TestOneStore.owned().clear();
    }

    /**
     * Every config carries cp-1 as the game's order, which pay results are expected to return.
     */
    protected static PayConfig config(String sku) {
        PayConfig c = new PayConfig();
        c.setProductId(sku);
        c.setProductName("Gems");
        c.setPrice("160");
        c.setCurrency("JPY");
        c.setOrder("cp-1");
        return c;
    }

    /** A new ew order of the signed-in user. */
    protected String order(String sku) {
        Answer<ApiRequest> a = new Answer<>();
        // Asks the server for a new order for the SKU; tests put the returned id in a purchase so
        // that validation finds it.
        PayManager.pay(activity, config(sku), "160", "JPY", 4, a);
        return a.data().getOrder();
    }

    /** The record of a store purchase of this user for the order (the store does not keep it). */
    protected PurchaseRecord record(String order) {
        Purchase p = TestStore.grant("bb_gem_100", userId, order);
        // Removing the purchase leaves only the record built from it.
        TestStore.owned().remove(p);
        return GooglePayClient.buildOrderBean(p, null);
    }

    protected File[] files() {
        // A missing directory makes listFiles return null, which is mapped to an empty array.
        File[] files = new File(StoragePaths.getRecordDir(activity) + userId).listFiles();
        return files == null ? new File[0] : files;
    }

    protected String text(String name, Object... args) {
        return ResourceUtils.getFormattedString(activity, name, args);
    }

    /** The Google orders of the first n purchases reported to AppsFlyer. */
    protected static Set<Object> reported(int n) {
        List<Object> out = new ArrayList<>();
        idleUntil(() -> {
            out.clear();
            // Each poll rebuilds the list from a copy of the log and takes af_receipt_id from
            // af_purchase events only.
            for (Map.Entry<String, Map<String, Object>> e : new ArrayList<>(AppsFlyerLib.getLoggedEvents())) {
                if (e.getKey().equals("af_purchase")) {
                    out.add(e.getValue().get("af_receipt_id"));
                }
            }
            return out.size() >= n;
        });
        // Waits for at least n receipts, then fails if more arrived; the returned set ignores
        // their order.
        assertEquals(n, out.size());
        return new HashSet<>(out);
    }

    /** The message dialog now shown. */
    protected static AlertDialog dialog() {
        AlertDialog[] shown = {null};
        assertTrue("no dialog", idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog subclasses AlertDialog and is skipped so a loading dialog is not
                // taken for the message; if several are showing, the last one listed wins.
                if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                    shown[0] = (AlertDialog) d;
                }
            }
            return shown[0] != null;
        }));
        return shown[0];
    }

    /** Clicks a button of the message dialog now shown and returns its message. */
    protected static String click(int which) {
        AlertDialog d = dialog();
        // The message is read before the click, which may dismiss the dialog.
        String message = shadowOf(d).getMessage().toString();
        d.getButton(which).performClick();
        return message;
    }

    /** Runs main-looper tasks one by one until the condition holds. */
    protected static void stepUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Allows ten seconds of wall time at most; the final assertion fails if the condition
        // never held.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // When the looper is idle, a short sleep lets other threads post tasks instead of
            // spinning.
            if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
