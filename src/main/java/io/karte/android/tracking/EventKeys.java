/*
 * Holds the shared rules for event keys: a pattern for characters that are not allowed and a fixed
 * list of reserved key names.
 */
package io.karte.android.tracking;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

/**
 * Eventのkeyに関する設定。
 */
public abstract class EventKeys {
    /**
     * Matches any single character outside lowercase a to z, digits and underscore, so find()
     * succeeds on a key such as User-Id.
     */
    private static final Pattern invalidKeyPattern = Pattern.compile("[^a-z0-9_]");

    /**
     * getReservedKeys returns this same list instance on every call.
     */
    private static final List<String> reservedKeys = CollectionsKt.listOf(new String[]{"_source", "_system", "any", "avg", "cache", "count", "count_sets", "date", "f_t", "first", "keys", "l_t", "last", "lrus", "max", "min", "o", "prev", "sets", "size", "span", "sum", "type", "v"});

    public static final Pattern getInvalidKeyPattern() {
        return invalidKeyPattern;
    }

    public static final List<String> getReservedKeys() {
        return reservedKeys;
    }
}
