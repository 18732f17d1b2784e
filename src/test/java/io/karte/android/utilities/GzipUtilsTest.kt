/*
 * Checks that compressGzip writes a standard gzip stream that inflates back to the same UTF-8
 * text. It maps null to null and empty text to a valid empty stream.
 */
package io.karte.android.utilities

import java.util.zip.GZIPInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GzipUtilsTest {

    @Test
    fun compressedTextStartsWithTheMagicAndInflatesBack() {
        // Repeated text with non-ASCII characters checks the charset on a larger input.
        val text = "{\"event\":\"view\",\"title\":\"番組\"}".repeat(500)
        val data = GzipUtils.compressGzip(text)!!
        // 0x1f 0x8b are the gzip magic bytes that start every gzip stream.
        assertArrayEquals(byteArrayOf(0x1f, 0x8b.toByte()), data.copyOfRange(0, 2))
        assertEquals(text, GZIPInputStream(data.inputStream()).reader(Charsets.UTF_8).readText())
    }

    @Test
    fun nullGivesNullAndEmptyGivesAStream() {
        assertNull(GzipUtils.compressGzip(null))
        assertEquals("", GZIPInputStream(GzipUtils.compressGzip("")!!.inputStream()).reader().readText())
    }
}
