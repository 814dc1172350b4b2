/*
 * Stand-in for AppsFlyerLib of the AppsFlyer SDK (called members only). The AppsFlyer service is
 * not here: each event is logged and kept in memory (name + values); getLoggedEvents() gives them
 * to whoever runs the app or its tests.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    private static volatile boolean failing;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (failing) {
            throw new IllegalStateException("AppsFlyer stand-in set to fail");
        }
        Map<String, Object> values = eventValues == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(eventValues);
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, Collections.unmodifiableMap(values)));
        Log.i("AppsFlyer", "logEvent: " + eventName + " " + values);
    }

    /** Test hook: while set, logEvent throws instead of keeping the event. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    /** The events received so far, oldest first: key = event name, value = event values. */
    public static List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return EVENTS;
    }
}
