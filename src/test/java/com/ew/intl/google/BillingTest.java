/*
 * Tests the Google pay path as the signed-in user from PayTestBase: OrderManager.startPay runs
 * GooglePayActivity, GooglePayManager.startPurchase claims pre-registration rewards, and
 * PayManager and GooglePayManager list products and prices. The test store decides whether a
 * purchase is paid. Each outcome is checked by its answer or error code, by what remains in
 * TestStore.owned, and by which receipts reach AppsFlyer through reported.
 */
package com.ew.intl.google;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.ew.intl.bean.SdkProductInfo;
import com.ew.intl.manager.OrderManager;
import com.ew.intl.manager.PayManager;
import com.ew.intl.open.EwSkuDetails;
import com.ew.intl.open.ExError;
import com.ew.intl.open.PayResult;
import com.melberel.ddjkr.server.EwServerHandler;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** Play purchases, pre-registration rewards and prices, through the real classes and the stand-ins. */
public class BillingTest extends PayTestBase {

    /** Starts the pay screen as the channel does; the answer arrives when the screen is done. */
    private Answer<PayResult> startPay(String sku) {
        Answer<PayResult> a = new Answer<>();
        OrderManager.getInstance().startPay(activity, config(sku), a);
        GooglePayActivity screen = started(activity, GooglePayActivity.class);
        // Waits for both the answer and the closing screen, so callers see the final store state.
        idleUntil(() -> a.count > 0 && screen.isFinishing());
        return a;
    }

    /**
     * Claims a reward through startPurchase; a failure shows a dialog before any answer, and
     * closing it with the negative button delivers an error whose message is the dialog's.
     */
    private ExError claim(String sku) {
        Answer<Void> a = new Answer<>();
        GooglePayManager.startPurchase(activity, config(sku), a);
        dialog();
        assertEquals(0, a.count);
        String shown = click(BUTTON_NEGATIVE);
        ExError e = a.error();
        assertEquals(shown, e.getMsg());
        return e;
    }

    @Test // the user's old purchase of the SKU is recovered first, another user's is left
    public void paidPurchaseIsValidatedConsumedAndReported() {
        TestStore.setPaid(true);
        // An older unconsumed purchase by this user that carries a real server order, and one by
        // another user that carries order EW0.
        Purchase old = TestStore.grant("bb_gem_100", userId, order("bb_gem_100"));
        Purchase others = TestStore.grant("bb_gem_500", "999999", "EW0");
        PayResult result = startPay("bb_gem_100").data();
        // Only the other user's purchase remains: both of this user's purchases were consumed and
        // reported.
        assertEquals(List.of(others), TestStore.owned());
        assertTrue(result.getGoogleOrder().startsWith("GPA."));
        assertEquals(Set.of(old.getOrderId(), result.getGoogleOrder()), reported(2));
        assertEquals("cp-1", result.getCpOrder());
        assertEquals("bb_gem_100", result.getProductId());
        // A finished pay clears OrderManager's pay config.
        assertNull(OrderManager.getInstance().getPayConfig());
    }

    @Test // unpaid, unknown SKU, item owned by another user, server that forgot the order (rejects)
    public void payErrors() throws Exception {
        ExError e = startPay("bb_gem_100").error();
        assertEquals(-3006, e.getCode());
        // An unpaid store gives -3006 with the canceled text formatted with 1.
        assertEquals(text("ew_pay_canceled", "1"), e.getMsg());
        e = startPay("bb_nope").error();
        assertEquals(-200001, e.getCode());
        assertTrue(e.getMsg().contains("bb_nope"));
        TestStore.setPaid(true);
        Purchase others = TestStore.grant("bb_gem_100", "999999", "EW0");
        // Another user's unconsumed purchase of the same SKU blocks the pay with -3007 and is left
        // in the store.
        assertEquals(-3007, startPay("bb_gem_100").error().getCode());
        assertEquals(List.of(others), TestStore.owned());
        TestStore.owned().clear();
        Answer<PayResult> a = new Answer<>();
        OrderManager.getInstance().startPay(activity, config("bb_gem_100"), a);
        started(activity, GooglePayActivity.class);
        // Stepping one task at a time stops right after the store records the purchase, so
        // resetting the server handler happens before validation and the server no longer knows
        // the order.
        stepUntil(() -> !TestStore.owned().isEmpty());
        EwServerHandler.reset();
        assertEquals(-3008, a.error().getCode());
        // After the -3008 answer the store holds no purchase.
        assertTrue(TestStore.owned().isEmpty());
    }

    @Test
    public void preRegistrationRewardIsClaimed() {
        // A reward carries no account or profile id.
        Purchase reward = TestStore.grant("bb_starter.prereg", null, null);
        Answer<Void> a = new Answer<>();
        GooglePayManager.startPurchase(activity, config("bb_starter.prereg"), a);
        a.data();
        assertTrue(TestStore.owned().isEmpty());
        assertEquals(Set.of(reward.getOrderId()), reported(1));
    }

    @Test // no reward, a reward for another product, a reward the server rejects (kept, not granted)
    public void preRegistrationErrors() {
        assertEquals(-200006, claim("bb_starter.prereg").getCode());
        TestStore.grant("bb_starter.prereg", null, null);
        // A reward for another product does not count as this product's reward.
        assertEquals(-200006, claim("bb_other.prereg").getCode());
        TestStore.owned().clear();
        Purchase unknown = TestStore.grant("bb_starter.prereg", null, "EW0");
        assertEquals(-3008, claim("bb_starter.prereg").getCode());
        assertEquals(List.of(unknown), TestStore.owned());
    }

    @Test
    public void catalogueAndPrices() {
        Answer<List<SdkProductInfo>> products = new Answer<>();
        PayManager.getProductList(activity, products);
        assertEquals(2, products.data().size());
        // The product list answers on the main looper thread.
        assertSame(Looper.getMainLooper().getThread(), products.thread);
        assertEquals("bb_gem_500", products.data.get(1).getGoogleProductId());
        Answer<List<EwSkuDetails>> prices = new Answer<>();
        GooglePayManager.queryProductList(activity, List.of("bb_gem_500", "bb_nope"), prices);
        // Unknown SKUs are dropped from the price answer, and a query of only unknown SKUs answers
        // with an empty list, not an error.
        assertEquals(1, prices.data().size());
        assertEquals("bb_gem_500", prices.data.get(0).getSku());
        assertEquals("¥800", prices.data.get(0).getPrice());
        prices = new Answer<>();
        GooglePayManager.queryProductList(activity, List.of("bb_nope"), prices);
        assertTrue(prices.data().isEmpty());
    }
}
