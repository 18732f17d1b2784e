/*
 * Stand-in for KARTE's tracker core (the KARTE SDK isn't served here): checks an event's keys against EventKeys
 * (warning, as KARTE does, without dropping), builds its values with TrackingMaps and queues it on the
 * Dispatcher, which sends it gzipped to the configured endpoint.
 */
package io.karte.android.tracking;

import android.util.Log;

import io.karte.android.core.AppContainer;
import io.karte.android.tracking.queue.Dispatcher;

import java.util.Map;

import org.json.JSONObject;

public final class TrackerCore {
    private static final String TAG = "KarteTracker";
    private static Dispatcher dispatcher;

    /** Told whether the event was queued. */
    public interface Completion {
        void onComplete(boolean queued);
    }

    private TrackerCore() {}

    /** Starts over with the container's current set-up (called by KarteApp.setup). */
    public static synchronized void reset() {
        dispatcher = null;
    }

    private static synchronized Dispatcher dispatcher() {
        if (dispatcher == null) {
            AppContainer container = AppContainer.Companion.getInstance();
            JSONObject appInfo = new JSONObject();
            try {
                appInfo.put("module_info", new ModuleVersions().collectModuleVersions());
            } catch (Exception e) {
                Log.w(TAG, "module versions: " + e);
            }
            dispatcher = new Dispatcher("default", container.getAppKey(), container.getVisitorId(),
                    container.getConfig(), appInfo);
        }
        return dispatcher;
    }

    public static void trackEvent(String name, Map params, Completion completion) {
        send(name, TrackingMaps.buildMap(params, null), completion);
    }

    /** Queues the event as it is, or as a view of the given name. */
    public static void trackView(TrackingEvent view, String name, Completion completion) {
        if (name == null) {
            send(view.getEventName(), view.getValues(), completion);
            return;
        }
        send("view", TrackingMaps.buildMap(view.getValues(), map -> {
            map.put("view_name", name);
            return kotlin.Unit.INSTANCE;
        }), completion);
    }

    /** Identifies the user: an "identify" event whose user_id is the given name. */
    public static void trackScreen(String userId, Map params, Completion completion) {
        send("identify", TrackingMaps.buildMap(params, map -> {
            map.put("user_id", userId);
            return kotlin.Unit.INSTANCE;
        }), completion);
    }

    public static void trackJson(String name, JSONObject params, Completion completion) {
        send(name, TrackingMaps.parseJsonToMap(params == null ? null : params.toString()), completion);
    }

    /** A view event: view_name is the name, title the value (the name when there is none), plus the params. */
    public static void trackWithValueAndParams(String name, String value, Map params, Completion completion) {
        send("view", TrackingMaps.buildMap(params, map -> {
            map.put("view_name", name);
            map.put("title", value != null ? value : name);
            return kotlin.Unit.INSTANCE;
        }), completion);
    }

    private static void send(String name, Map<String, Object> values, Completion completion) {
        if (name == null || EventKeys.getInvalidKeyPattern().matcher(name).find()) {
            Log.w(TAG, "event name has characters other than a-z, 0-9 and _: " + name);
        }
        for (String key : values.keySet()) {
            if (EventKeys.getInvalidKeyPattern().matcher(key).find() || EventKeys.getReservedKeys().contains(key)) {
                Log.w(TAG, "event " + name + ": key \"" + key + "\" is invalid or reserved");
            }
        }
        boolean queued = dispatcher().enqueue(new TrackingEvent(name, values));
        if (completion != null) completion.onComplete(queued);
    }
}
