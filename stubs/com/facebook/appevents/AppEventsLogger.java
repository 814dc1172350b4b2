/*
 * Stand-in for AppEventsLogger of the Facebook SDK (called members only). The Facebook service is
 * not here: each event is logged and kept in memory (name + parameters, a valueToSum under the key
 * "_valueToSum"); getLoggedEvents() gives them to whoever runs the app or its tests.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {

    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters, new LinkedHashMap<String, Object>());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("_valueToSum", valueToSum);
        record(eventName, parameters, values);
    }

    private static void record(String eventName, Bundle parameters, Map<String, Object> values) {
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, Collections.unmodifiableMap(values)));
        Log.i("FacebookAppEvents", "logEvent: " + eventName + " " + values);
    }

    /** The events received so far, oldest first: key = event name, value = parameters. */
    public static List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
        return EVENTS;
    }
}
