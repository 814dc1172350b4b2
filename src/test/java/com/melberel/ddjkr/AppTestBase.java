package com.melberel.ddjkr;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dratemex.SdkPlatform;
import com.ew.intl.util.ClickGuard;
import com.melberel.ddjkr.server.EwServerHandler;
import com.melberel.ddjkr.server.StandInServer;
import com.melberel.ddjkr.server.SuperSdkServerHandler;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

/**
 * Starts the stand-in server (fresh state) and MainActivity, as the game app does, and reads the
 * JavaScript callbacks the game would get.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    private int seen;
    private Intent lastIntent;

    @Before
    public void startApp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        EwServerHandler.reset();
        SuperSdkServerHandler.reset();
        // Robolectric restarts the clock for every test; the tap guard's memory must follow it.
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SdkPlatform.restart();
        seen = CocosJavascriptJavaBridge.getEvaluatedStatements().size();
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    protected static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work finish, for the given time. */
    protected static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The next JavaScript callback to func that the game gets (the JSON argument), or null. */
    protected JSONObject nextJs(String func) throws Exception {
        String[] found = new String[1];
        idleUntil(() -> {
            List<String> all = CocosJavascriptJavaBridge.getEvaluatedStatements();
            while (seen < all.size()) {
                String s = all.get(seen++);
                if (s.startsWith(func + "(")) {
                    found[0] = s.substring(func.length() + 1, s.length() - 1);
                    return true;
                }
            }
            return false;
        });
        return found[0] == null ? null : new JSONObject(found[0]);
    }

    /** JavaScript callbacks the game got since the last look. */
    protected List<String> newJs() {
        idleFor(300);
        List<String> all = CocosJavascriptJavaBridge.getEvaluatedStatements();
        List<String> out = all.subList(seen, all.size());
        seen = all.size();
        return out;
    }

    protected void initSdk() throws Exception {
        SdkPlatform.initSdk();
        assertNotNull(nextJs("lets.sdk.onInitSdkCallback"));
    }

    /** The next activity of that type the given context started (others are passed over), shown. */
    protected <T extends Activity> T started(ContextWrapper from, Class<T> type) {
        ShadowContextWrapper shadow = Shadow.extract(from);
        idleUntil(() -> {
            while (shadow.peekNextStartedActivity() != null) {
                if (type.getName().equals(shadow.peekNextStartedActivity().getComponent().getClassName())) {
                    return true;
                }
                shadow.getNextStartedActivity();
            }
            return false;
        });
        lastIntent = shadow.getNextStartedActivity();
        assertNotNull("nothing started " + type.getSimpleName(), lastIntent);
        return Robolectric.buildActivity(type, lastIntent).setup().get();
    }

    /** Hands the result of the finished screen back to the activity that started it. */
    protected void deliverResult(Activity from, Activity screen) {
        idleUntil(screen::isFinishing);
        shadowOf(from).receiveResult(lastIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
