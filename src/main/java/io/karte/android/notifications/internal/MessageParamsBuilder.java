/*
 * Builds an event parameter map that nests the message and reaction ids under the key message,
 * next to any parameters the caller passes.
 */
package io.karte.android.notifications.internal;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.TuplesKt;

public abstract class MessageParamsBuilder {
    public static final Map<String, Object> buildMessageParams(String messageId, String reactionId, Map<String, Object> params) {
        return buildMessageMap(messageId, reactionId, params);
    }

    private static Map<String, Object> buildMessageMap(String messageId, String reactionId, Map<String, Object> params) {
        // For example, messageId m1 and reactionId r1 give {campaign_id=m1, shorten_id=r1}.
        final Map messageMap = MapsKt.mapOf(TuplesKt.to("campaign_id", messageId), TuplesKt.to("shorten_id", reactionId));
        final Map plainMap;
        if (params != null) {
            // Works on a fresh copy, so the caller's map is left unchanged, and an existing
            // message entry is replaced.
            plainMap = MapsKt.toMutableMap(params);
            if (plainMap == null) {
                return MapsKt.mapOf(TuplesKt.to("message", messageMap));
            }
            plainMap.put("message", messageMap);
        } else {
            // With null params the result is a read-only map holding only the message entry.
            plainMap = MapsKt.mapOf(TuplesKt.to("message", messageMap));
        }
        return plainMap;
    }
}
