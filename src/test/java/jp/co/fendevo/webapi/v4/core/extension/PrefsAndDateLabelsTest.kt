/*
 * Calls the top-level preference and date-label helpers directly, with no setup beyond
 * Robolectric's application. The date test builds its input from today's Calendar, so its expected
 * labels hold on any day it runs.
 */
package jp.co.fendevo.webapi.v4.core.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stored login and search history the screens read back, and the broadcast date labels of the episode rows. */
@RunWith(RobolectricTestRunner::class)
class PrefsAndDateLabelsTest {

    @Test
    fun loginTokenAndSearchHistoryRoundTrip() {
        saveLoginToken("token-1")
        assertTrue(isLoggedIn())
        assertEquals("token-1", getLoginToken())
        // Clearing the state must also make isLoggedIn false, not just drop the token.
        clearLoginState()
        assertFalse(isLoggedIn())

        // The history must come back in the order stored.
        setSearchHistory(listOf("news", "weather"))
        assertEquals(listOf("news", "weather"), getSearchHistory())
    }

    @Test
    fun broadcastDatesAreLabelledTodayYesterdayOrByDate() {
        val date = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
        // Midnight plus 30 minutes keeps the time at 00:30 whatever the clock says; the seconds of
        // "00:30:00" are not shown in the label.
        val now = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 30) }
        assertEquals("今日 00:30", formatBroadcastDateTime(date.format(now.time), "00:30:00"))
        // Calendar.add rolls the month and year, so "yesterday" is right on the first of a month
        // too.
        now.add(Calendar.DAY_OF_MONTH, -1)
        assertEquals("昨日 00:30", formatBroadcastDateTime(date.format(now.time), "00:30:00"))
        // Dates before yesterday show only the date, in yyyy.MM.dd, without the time.
        assertEquals("2020.06.13", formatBroadcastDateTime("2020/06/13", "19:00:00"))
        // A time that doesn't parse still gives the date label for an old date.
        assertEquals("2020.06.13", formatBroadcastDateTime("2020/06/13", "not a time"))
    }
}
