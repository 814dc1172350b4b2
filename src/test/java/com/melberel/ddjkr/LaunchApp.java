package com.melberel.ddjkr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dratemex.SdkPlatform;
import com.melberel.ddjkr.server.StandInServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: surefire does not pick this name up). Starts the stand-in server,
 * launches MainActivity under Robolectric and plays the game engine's part for one boot: it calls
 * SdkPlatform.initSdk() as the game does and prints each JavaScript callback.
 *
 * <pre>mvn -q test-compile exec:java</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.flush();
        // Robolectric leaves a non-daemon thread behind; exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void boot() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " started, package " + activity.getPackageName());
        SdkPlatform.initSdk();
        // The SDK answers from worker threads and the main looper: run the looper until the game
        // gets its init callback, for 20 s at the most.
        long end = System.currentTimeMillis() + 20000;
        while (CocosJavascriptJavaBridge.getEvaluatedStatements().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== JavaScript callbacks: " + CocosJavascriptJavaBridge.getEvaluatedStatements());
    }
}
