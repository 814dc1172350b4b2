/*
 * Stand-in for FirebaseAnalytics of the Firebase SDK (called members only). The Firebase service
 * is not here: each event is logged and kept in memory (name + parameters); getLoggedEvents() gives
 * them to whoever runs the app or its tests.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, Collections.unmodifiableMap(values)));
        Log.i("FirebaseAnalytics", "logEvent: " + name + " " + values);
    }

    /** The events received so far, oldest first: key = event name, value = parameters. */
    public static List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return EVENTS;
    }
}
