/*
 * Stand-in for KARTE's tracking event (the KARTE SDK isn't served here): an event name with its values,
 * as the project's io.karte.android.tracking files queue and send it.
 */
package io.karte.android.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent {
    private final String eventName;
    private final Map<String, Object> values;

    public TrackingEvent(String eventName, Map<String, ?> values) {
        this.eventName = eventName;
        this.values = values == null ? new LinkedHashMap<>() : new LinkedHashMap<>(values);
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event_name", eventName);
        json.put("values", new JSONObject(values));
        return json;
    }
}
