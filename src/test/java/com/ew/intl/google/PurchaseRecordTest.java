/*
 * Tests the purchase records kept as encrypted files under the user's record directory. It covers
 * writing them, reading them back with getRecordsFromFiles, counting retries and deleting them. It
 * also covers the recovery PayManager.consumeOrder starts through GooglePayRecordValidateActivity
 * for the user id it is given.
 */
package com.ew.intl.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.ew.intl.bean.PurchaseRecord;
import com.ew.intl.config.AppConfig;
import com.ew.intl.manager.PayManager;
import com.ew.intl.util.CryptoUtils;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** Stored purchase records and the recovery that runs after login. */
public class PurchaseRecordTest extends PayTestBase {

    @Test // consumeOrder after login recovers the signed-in user's records and purchases only
    public void consumeOrderRecoversTheSignedInUsersPurchases() {
        PurchaseRecord stored = record(order("bb_gem_100"));
        GooglePayRecordValidate.writeToFile(stored);
        Purchase own = TestStore.grant("bb_gem_100", userId, order("bb_gem_100"));
        Purchase others = TestStore.grant("bb_gem_100", "999999", "EW0");
        // consumeOrder for another user id opens no recovery screen.
        PayManager.consumeOrder(activity, "999999");
        idleFor(100);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        PayManager.consumeOrder(activity, userId);
        GooglePayRecordValidateActivity screen = started(activity, GooglePayRecordValidateActivity.class);
        assertTrue(idleUntil(screen::isFinishing));
        // Only the other user's purchase is left: the stored record and this user's own purchase
        // were both reported, and the record file is gone.
        assertEquals(List.of(others), TestStore.owned());
        assertEquals(Set.of(stored.getGoogleOrder(), own.getOrderId()), reported(2));
        assertEquals(0, files().length);
    }

    @Test // a failed purchase is kept encrypted; each later try counts, the fifth failure deletes it
    public void failedPurchaseIsKeptForFiveTriesAndUnreadableFilesGo() throws Exception {
        PurchaseRecord record = record("EW0");
        Answer<PurchaseRecord> a = new Answer<>();
        // A purchase with order EW0 fails validation with -3008 and is written to a file.
        GooglePayRecordValidate.validateGooglePay(activity, List.of(record), false, a);
        assertEquals(-3008, a.error().getCode());
        File file = files()[0];
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file does not hold the Google order in plain text; decrypting it with the init data
        // content gives the record back.
        assertFalse(text.contains(record.getGoogleOrder()));
        String key = AppConfig.getInstance().getInitData(activity).getContent();
        assertEquals(record.getGoogleOrder(), PurchaseRecord.parse(CryptoUtils.decrypt(text, key)).getGoogleOrder());
        for (int i = 1; i <= 5; i++) {
            a = new Answer<>();
            // Each retry runs with the true flag on the records read back; after tries one to four
            // the same single file remains, with its try count equal to the try number.
            GooglePayRecordValidate.validateGooglePay(activity, GooglePayRecordValidate.getRecordsFromFiles(), true, a);
            assertEquals(-3008, a.error().getCode());
            if (i < 5) {
                assertEquals(List.of(file), List.of(files()));
                assertEquals(i, GooglePayRecordValidate.getRecordsFromFiles().get(0).getTryTimes());
            }
        }
        assertEquals(0, files().length);
        // A file that does not parse is skipped and deleted by getRecordsFromFiles.
        File bad = new File(file.getParentFile(), "bad.rec");
        Files.write(bad.toPath(), "not a record".getBytes(StandardCharsets.UTF_8));
        assertTrue(GooglePayRecordValidate.getRecordsFromFiles().isEmpty());
        assertFalse(bad.exists());
    }
}
