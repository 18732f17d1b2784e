package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class PercentTest {

    @Test
    fun aDownloadPercentageBecomesAWholePercent() {
        assertEquals(43, toPercent(42.6f))
        assertEquals(100, toPercent(100f))
        // media3 reports -1 while the size is unknown
        assertEquals(0, toPercent(-1f))
    }
}
