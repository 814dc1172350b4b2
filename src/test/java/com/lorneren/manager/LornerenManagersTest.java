/*
 * Checks two singletons of the manager package, reaching their private fields by reflection.
 * CrashHandler's saved handler is swapped for a recording one around each test. SDKConfigs' static
 * instance is cleared before each config test and put back afterwards. The crash test throws on a
 * new thread and expects the exception both logged at ERROR and passed to the handler that was the
 * default when init ran. The config tests edit the activity's manifest metadata before
 * initInstance; one stalls the first reader inside getPackageManager to check that a second
 * thread's getInstance waits for the filled instance.
 */
package com.lorneren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import com.melberel.ddjkr.AppTestBase;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Crash logging and the SuperSDK settings. */
public class LornerenManagersTest extends AppTestBase {
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Copy-on-write because the recording handler adds from the crashing thread while the test
     * thread reads.
     */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    /**
     * CrashHandler's own saved handler from before this test; the singleton outlives the test, so
     * it is put back afterwards.
     */
    private Object previous;

    @Before
    public void recordingDefaultHandler() throws Exception {
        // Saved before the recorder is installed, so this is the value that CrashHandler held
        // before the test.
        previous = field(CrashHandler.class, "defaultHandler").get(CrashHandler.getInstance());
        // Installed before init runs, so the recorder is the default handler when CrashHandler is
        // set up.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    }

    @After
    public void restoreHandlers() throws Exception {
        field(CrashHandler.class, "defaultHandler").set(CrashHandler.getInstance(), previous);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedToThePreviousHandler() throws Exception {
        // Must run before the thread starts, so the crash reaches CrashHandler rather than the
        // recorder directly.
        CrashHandler.getInstance().init(activity);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so after join its effects
        // are visible.
        thread.join();
        assertEquals(1, handedOn.size());
        // Matched by identity: the logged throwable must be the same object the previous handler
        // received.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.throwable == handedOn.get(0)));
    }

    @Test
    public void sdkConfigsReadTheManifestAndFallBackToDefaults() throws Exception {
        // Robolectric hands this metadata Bundle to the code under test through the package
        // manager, so edits here are what SDKConfigs reads.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        meta.putInt("EW_ORDER_PAY_TYPE", 2);
        // Left absent so the default applies; the test expects 1 for getUrlArea.
        meta.remove("EW_URL_AREA_ID");
        meta.putString("SUPER_SCREEN_ORIENTATION", "landscape");
        meta.putBoolean("SHOW_INIT_FAIL_DIALOG", false);
        // Given as the string "true" rather than a boolean, and the test still expects
        // isEnablePreCzCallback to be true.
        meta.putString("EW_ENABLE_PRE_CZ_CALLBACK", "true");
        Field instance = field(SDKConfigs.class, "instance");
        Object kept = instance.get(null);
        // Cleared so the instance under test is built from the metadata above, not reused from
        // earlier.
        instance.set(null, null);
        try {
            SDKConfigs c = SDKConfigs.initInstance(activity);
            assertEquals(2, c.getPayType());
            assertEquals(1, c.getUrlArea());
            assertEquals("landscape", c.getOrientation());
            assertFalse(c.isShowInitFailDialog() || c.isShowInitLoading() || c.isShowPayTipsDialog() || c.isUseOaid()
                    || c.isEnableWebViewDebug());
            assertTrue(c.isEnablePreCzCallback() && c.isShowLoginFailDialog() && c.isShowLoginRetryDialog()
                    && c.isShowPayLoading() && c.isEnableSignCheck());
            assertSame(c, SDKConfigs.getInstance());
        } finally {
            instance.set(null, kept);
        }
    }

    @Test
    public void sdkConfigsAreFilledBeforeAnotherThreadGetsThem() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Stands in for the context: it signals that reading has begun, then blocks until go is
        // released.
        ContextWrapper slow = new ContextWrapper(activity) {
            @Override
            public PackageManager getPackageManager() {
                reading.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getPackageManager();
            }
        };
        Field instance = field(SDKConfigs.class, "instance");
        Object kept = instance.get(null);
        instance.set(null, null);
        try {
            Thread first = new Thread(() -> SDKConfigs.initInstance(slow));
            first.start();
            // Waits until the first thread is inside getPackageManager, i.e. partway through
            // initialisation.
            reading.await();
            int[] payType = {-1};
            // A one-element array lets the lambda write its result; -1 means getInstance never
            // returned.
            Thread second = new Thread(() -> payType[0] = SDKConfigs.getInstance().getPayType());
            second.start();
            // Gives the second thread up to 500 ms while the first is blocked; a getInstance that
            // did not wait would finish here with an unfilled instance.
            second.join(500);
            go.countDown();
            first.join();
            second.join();
            // 4 is the pay type expected once the metadata has been read, so any earlier read
            // fails this.
            assertEquals(4, payType[0]);
        } finally {
            instance.set(null, kept);
        }
    }

    /**
     * Opens a private field, static or not, for get and set.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
