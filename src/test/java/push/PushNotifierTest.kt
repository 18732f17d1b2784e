/*
 * Feeds hand-built RemoteMessage bundles, with an explicit launch intent, to
 * PushNotifier.shared.build and reads back what Robolectric's NotificationManager shadow recorded.
 * The first test sends a notification payload and checks its title, body and channel, and that the
 * content intent keeps the launcher component, uses the link as data and carries extra keys such
 * as campaign. The second sends data-only messages and checks that text comes from the title and
 * body keys, that a missing title falls back to the app name, that no link means no data URI, and
 * that each message gets its own notification.
 */
package push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotifierTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The launcher is held as a class-name string so the assertions can compare it with the
     * component of the intent the notification opens.
     */
    private val launcher = "jp.co.fendevo.webapi.v4.features.TopListActivity"

    // As BondFirebaseMessagingService builds it: an explicit intent for the launcher activity.
    private fun openApp() = Intent().setClassName(context, launcher)

    /**
     * Keys prefixed gcm.n. are the notification fields in FCM's bundle form, and all other keys
     * are data entries.
     */
    private fun message(vararg entries: Pair<String, String>) =
        RemoteMessage(Bundle().apply { entries.forEach { (k, v) -> putString(k, v) } })

    @Test
    fun pushMessagePostsNotificationThatOpensTopListActivity() {
        PushNotifier.shared.build(
            context,
            message(
                "google.message_id" to "m-1",
                "gcm.n.e" to "1",
                "gcm.n.title" to "New episode",
                "gcm.n.body" to "Episode 12 is out",
                "gcm.n.link" to "bod-app://open?episode_id=12",
                "campaign" to "c-7",
            ),
            openApp(),
        )

        // single() also fails the test if build posted anything other than exactly one
        // notification.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("New episode", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Episode 12 is out", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(PushNotifier.CHANNEL_ID, posted.channelId)
        // savedIntent is the intent the PendingIntent was created from, so its component, data and
        // extras can be checked directly.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(launcher, opened.component!!.className)
        assertEquals(Uri.parse("bod-app://open?episode_id=12"), opened.data)
        assertEquals("c-7", opened.getStringExtra("campaign"))
    }

    @Test
    fun dataOnlyMessagesTakeTheirTextFromTheDataAndEachGetsItsOwnNotification() {
        PushNotifier.shared.build(context, message("google.message_id" to "a", "title" to "T1", "body" to "B1"), openApp())
        // This message has a different google.message_id, and the test expects both notifications
        // to stay posted rather than the second one replacing the first.
        PushNotifier.shared.build(context, message("google.message_id" to "b", "body" to "B2"), openApp())

        // Sorting by body text puts B1 at index 0 and B2 at index 1, whatever order they were
        // posted in.
        val posted = shadowOf(manager).allNotifications.sortedBy { it.extras.getString(NotificationCompat.EXTRA_TEXT) }
        assertEquals(2, posted.size)
        assertEquals("T1", posted[0].extras.getString(NotificationCompat.EXTRA_TITLE))
        // Without any title the app's name stands in.
        assertEquals(context.getString(jp.co.fendevo.webapi.v4.R.string.app_name), posted[1].extras.getString(NotificationCompat.EXTRA_TITLE))
        // No link was sent, so the intent the notification opens carries no data URI.
        assertEquals(null, shadowOf(posted[1].contentIntent).savedIntent.data)
    }
}
