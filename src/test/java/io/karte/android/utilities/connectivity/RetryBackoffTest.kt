/*
 * Checks RetryBackoff.calculateDelayMillis with its default arguments, many times because the
 * jitter is random, and with explicit arguments that make the jitter close to zero.
 */
package io.karte.android.utilities.connectivity

import org.junit.Assert.assertTrue
import org.junit.Test

class RetryBackoffTest {

    @Test
    fun delayGrowsByTheBaseAndStaysWithinTheJitter() {
        repeat(200) {
            // defaults: 0.5 s at the first retry, times 4 each retry, jitter of 50 %
            val first = RetryBackoff.`calculateDelayMillis$default`(1, 0.0, 0.0, 0.0, 14, null)
            assertTrue(first in 250L until 750L)
            val third = RetryBackoff.`calculateDelayMillis$default`(3, 0.0, 0.0, 0.0, 14, null)
            // The third retry is 0.5 s × 4² = 8000 ms, so a jitter of 50 % gives 4000 up to 12000.
            assertTrue(third in 4000L until 12000L)
        }
        val exact = RetryBackoff.calculateDelayMillis(2, 1.0, 3.0, 1e-9)
        // With 1.0 and 3.0 in place of 0.5 and 4, retry 2 gives 1.0 s × 3 = 3000 ms. The tiny
        // jitter allows 2999 when the result is rounded down.
        assertTrue(exact in 2999L..3000L)
    }
}
