/*
 * Static entry points for tracking. Each call is passed to TrackerCore, and every trailing
 * argument that the method does not take is set to null. trackWithValue and trackWithParams are
 * narrower forms of trackWithValueAndParams that pass null for the params or for the value.
 */
package io.karte.android.tracking;

import java.util.Map;

import org.json.JSONObject;

public abstract class KarteTracker {
    public static void trackEvent(String name, Map params) {
        TrackerCore.trackEvent(name, params, null);
    }

    public static void trackView(TrackingEvent view) {
        TrackerCore.trackView(view, null, null);
    }

    public static void trackViewWithName(TrackingEvent view, String name) {
        // Only here is a view name passed on; trackView sends null in its place.
        TrackerCore.trackView(view, name, null);
    }

    public static void trackScreen(String name, Map params) {
        TrackerCore.trackScreen(name, params, null);
    }

    public static void trackJson(String name, JSONObject params) {
        TrackerCore.trackJson(name, params, null);
    }

    public static void trackWithValue(String name, String param) {
        TrackerCore.trackWithValueAndParams(name, param, null, null);
    }

    public static void trackWithValueAndParams(String name, String value, Map params) {
        TrackerCore.trackWithValueAndParams(name, value, params, null);
    }

    public static void trackWithParams(String name, Map param) {
        TrackerCore.trackWithValueAndParams(name, null, param, null);
    }
}
