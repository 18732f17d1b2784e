/*
 * Stand-in for KARTE's utility extensions (the KARTE SDK isn't served here): JSON to plain maps and lists.
 */
package io.karte.android.utilities

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { unwrap(opt(it)) }

fun JSONArray.toList(): List<Any?> = (0 until length()).map { unwrap(opt(it)) }

private fun unwrap(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> value.toList()
    JSONObject.NULL -> null
    else -> value
}
