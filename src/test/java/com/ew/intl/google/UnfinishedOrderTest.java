/*
 * Tests OrderHelper.checkUnhandledOrders: a confirm dialog, then a check of stored records and
 * store purchases, a one-minute cool-down between checks, and a failure for a finished activity.
 * The EW_ONE_STORE metadata flag picks the ONE store handler over the Google one. The flag is set
 * in the package info and turned off after each test, and the singleton is cleared before each
 * test.
 */
package com.ew.intl.google;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.order.OrderHelper;
import com.ew.intl.open.Result;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.TestOneStore;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** OrderHelper's check for unfinished orders, with the Google and the ONE store handlers. */
public class UnfinishedOrderTest extends PayTestBase {

    @Before
    public void freshHelper() throws Exception {
        // The helper is a singleton; its cool-down must not outlive the test's clock.
        Field f = OrderHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void googlePlay() {
        oneStore(false);
    }

    private void oneStore(boolean on) {
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        // The test flips the handler by writing the flag into the package metadata Robolectric
        // keeps for this app.
        meta.putBoolean("EW_ONE_STORE", on);
    }

    private Answer<Result<Void>> ask(Activity on) {
        Answer<Result<Void>> a = new Answer<>();
        OrderHelper.getInstance().checkUnhandledOrders(on, false, a);
        return a;
    }

    /** Asks without result dialogs and confirms. */
    private Result<Void> check() {
        Answer<Result<Void>> a = ask(activity);
        click(BUTTON_POSITIVE);
        return a.data();
    }

    private static void minutePasses() {
        // Idling the main looper for 61 seconds moves the clock just past the one-minute cool-down
        // and runs whatever fell due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void confirmedCheckRecoversAnOwnedPurchase() {
        Purchase owned = TestStore.grant("bb_gem_100", userId, order("bb_gem_100"));
        Answer<Result<Void>> a = new Answer<>();
        // With true, two dialogs appear in turn: the check tip, then the finish tip.
        OrderHelper.getInstance().checkUnhandledOrders(activity, true, a);
        assertEquals(text("ew_check_unhandled_order_tip"), click(BUTTON_POSITIVE));
        assertEquals(text("ew_check_unhandled_order_finish_tip"), click(BUTTON_POSITIVE));
        // The answer succeeds with the finish title, and the purchase is consumed and reported
        // once.
        assertTrue(a.data().isSuccess());
        assertEquals(text("ew_check_unhandled_order_finish_title"), a.data.getTitle());
        assertTrue(TestStore.owned().isEmpty());
        assertEquals(Set.of(owned.getOrderId()), reported(1));
    }

    @Test // cancel, nothing pending, again within a minute, after it, invalid activity
    public void checkWithoutOrdersCoolDownAndInvalidActivity() {
        Answer<Result<Void>> a = ask(activity);
        // Declining the confirm dialog answers with a failure.
        click(BUTTON_NEGATIVE);
        assertFalse(a.data().isSuccess());
        Result<Void> r = check();
        assertTrue(r.isSuccess());
        assertEquals(text("ew_no_unhandled_order_title"), r.getTitle());
        assertEquals(text("ew_no_unhandled_order_tip"), r.getMessage());
        // A second check right away answers with a failure and the later tip formatted with 1,
        // without a dialog to click.
        r = ask(activity).data();
        assertFalse(r.isSuccess());
        assertEquals(text("ew_check_unhandled_order_later_tip", 1), r.getMessage());
        // Past the cool-down, a check succeeds again.
        minutePasses();
        assertTrue(check().isSuccess());
        minutePasses();
        // With the activity finished, the check fails under the generic tips title.
        activity.finish();
        r = ask(activity).data();
        assertFalse(r.isSuccess());
        assertEquals(text("ew_tips"), r.getTitle());
    }

    @Test // GoogleOrderHandler: several stored records end the check once; the valid one is delivered
    public void severalStoredRecordsEndTheCheckOnce() {
        Answer<PurchaseRecord> kept = new Answer<>();
        // EW1 and EW2 fail validation and are written to files; the test waits for both answers
        // before going on.
        GooglePayRecordValidate.validateGooglePay(activity, List.of(record("EW1"), record("EW2")), false, kept);
        idleUntil(() -> kept.count == 2);
        GooglePayRecordValidate.writeToFile(record(order("bb_gem_100")));
        assertEquals(3, files().length);
        Answer<Result<Void>> a = ask(activity);
        click(BUTTON_POSITIVE);
        // The check ends with the finish tip even though two records fail, and the extra idling
        // shows it answered just once.
        assertEquals(text("ew_check_unhandled_order_finish_tip"), a.data().getMessage());
        idleFor(500);
        assertEquals(1, a.count);
        // The two failed records stay on disk, each with one try counted.
        assertEquals(2, files().length);
        for (PurchaseRecord r : GooglePayRecordValidate.getRecordsFromFiles()) {
            assertEquals(1, r.getTryTimes());
        }
    }

    @Test // the ONE store setting: its handler validates and consumes the ONE store's purchases
    public void oneStoreSettingChecksTheOneStore() throws Exception {
        oneStore(true);
        // A ONE store purchase whose payload is a real server order.
        TestOneStore.owned().add(new PurchaseData(new JSONObject().put("orderId", "ONE.1").put("productId", "bb_gem_100")
                .put("purchaseToken", "one-1").put("developerPayload", order("bb_gem_100")).toString(), "sig"));
        TestStore.grant("bb_gem_500", userId, order("bb_gem_500"));
        assertEquals(text("ew_check_unhandled_order_finish_title"), check().getTitle());
        // Only the ONE store purchase is consumed and reported; the Google purchase granted above
        // is left.
        assertTrue(TestOneStore.owned().isEmpty());
        assertEquals(1, TestStore.owned().size());
        assertEquals(Set.of("ONE.1"), reported(1));
        minutePasses();
        // After the cool-down, the ONE store has nothing left to check.
        assertEquals(text("ew_no_unhandled_order_title"), check().getTitle());
    }
}
