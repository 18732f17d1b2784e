/*
 * Checks that buildMessageParams nests the campaign and shorten ids in a message map that replaces
 * any message key, without changing the input map. Null params still yield that map, with a null
 * shorten id.
 */
package io.karte.android.notifications.internal

import org.junit.Assert.assertEquals
import org.junit.Test

class MessageParamsBuilderTest {

    @Test
    fun idsAreNestedUnderMessageReplacingAnyMessageInTheParams() {
        val params = mapOf<String, Any>("message" to "old", "campaign" to "spring")
        val built = MessageParamsBuilder.buildMessageParams("c-1", "s-2", params)
        assertEquals(mapOf("campaign" to "spring", "message" to mapOf("campaign_id" to "c-1", "shorten_id" to "s-2")), built)
        // The input map keeps its old value, so the builder works on a copy.
        assertEquals("old", params["message"])
        assertEquals(mapOf("message" to mapOf("campaign_id" to "c-1", "shorten_id" to null)),
            MessageParamsBuilder.buildMessageParams("c-1", null, null))
    }
}
