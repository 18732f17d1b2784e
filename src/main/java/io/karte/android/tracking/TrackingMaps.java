/*
 * Helpers that build String-keyed maps. buildMap copies optional params into a mutable map and
 * lets a builder callback add entries to it. parseJsonToMap turns a JSON string into a map through
 * ExtensionsKt.toMap.
 */
package io.karte.android.tracking;

import io.karte.android.utilities.ExtensionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public abstract class TrackingMaps {
    public static final Map<String, Object> buildMap(Map<String, Object> params, Function1<? super Map<String, Object>, Unit> builder) {
        return buildMapFrom(params, builder);
    }

    public static final Map<String, Object> parseJsonToMap(String json) {
        // Null input gives an empty map and is never parsed.
        if(json == null) {
            return MapsKt.emptyMap();
        }
        // 解析に失敗した場合は空のJSONObjectとして扱う
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (Throwable e) {
            jsonObject = new JSONObject();
        }
        // For example, {"a":1} becomes a map with one entry, and text that is not valid JSON
        // becomes an empty map.
        return ExtensionsKt.toMap(jsonObject);
    }

    static final Map<String, Object> buildMapFrom(Map<String, Object> params, Function1<? super Map<String, Object>, Unit> builder) {
        Map<String, Object> map;
        // Copies params so that the builder changes a fresh map and never the caller's own; null
        // params start from an empty LinkedHashMap.
        if (params == null || (map = MapsKt.toMutableMap(params)) == null) {
            map = new LinkedHashMap<>();
        }
        if (builder != null) {
            // The builder receives the same map that is returned, so whatever it puts appears in
            // the result.
            builder.invoke(map);
        }
        return map;
    }

    /**
     * Mask bit 1 drops params and mask bit 2 drops builder; for example, mask 3 returns a new
     * empty LinkedHashMap.
     */
    static Map<String, Object> buildMapFrom$default(Map<String, Object> params, Function1<? super Map<String, Object>, Unit> builder, int mask, Object unused) {
        return buildMapFrom((mask & 1) != 0 ? null : params, (mask & 2) != 0 ? null : builder);
    }
}
