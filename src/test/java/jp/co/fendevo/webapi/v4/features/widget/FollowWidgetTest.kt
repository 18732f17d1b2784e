/*
 * Logs a user in through LoginActivity, makes that user follow program 101 by posting to
 * users/follow with the login's bearer token, then creates a LargeFollowWidget through
 * Robolectric's AppWidgetManager shadow and checks what it renders. The order matters: the follow
 * request needs the token that the login leaves behind, and the widget is created only after the
 * follow. waitFor links the background work to the main looper by polling, and the assertions run
 * on the widget's current view.
 */
package jp.co.fendevo.webapi.v4.features.widget

import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.extension.getLoginToken
import jp.co.fendevo.webapi.v4.features.login.LoginActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The follow widget placed on the home screen, updated as Android updates it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FollowWidgetTest : StandInTest() {

    /**
     * Polls done every 20 ms and idles the main looper on each pass, so posted callbacks can run.
     * It stops when done is true or after 15 seconds, and it returns quietly on timeout, so a
     * stuck condition shows up as the next assertion failing.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theLargeFollowWidgetListsTheNewestFollowedEpisodesWithTheirImages() {
        val context = RuntimeEnvironment.getApplication()
        // setup() drives the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createIntent(context, 1)).setup().get()
        login.findViewById<EditText>(R.id.user_id).setText("user1")
        login.findViewById<EditText>(R.id.password).setText("pass1")
        login.findViewById<View>(R.id.login_button).performClick()
        // The test treats the activity finishing as the sign that the login succeeded and its
        // token can be read by getLoginToken below.
        waitFor { login.isFinishing }
        // user1 follows the program with six episodes in the stand-in's data.
        val form = FormBody.Builder().add("mode", "follow").add("type", "program").add("id", "101").build()
        // execute() blocks until the follow is answered, and the response is closed unread, so a
        // failed follow only shows up later as wrong or missing widget titles.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "users/follow")
            .header("Authorization", "Bearer " + login.getLoginToken()).post(form).build()).execute().close()

        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // Robolectric's shadow creates the widget with this layout and returns its id, and the
        // provider's update runs for it.
        val id = widgets.createWidget(LargeFollowWidget::class.java, R.layout.widget_large_item)
        val titles = listOf(R.id.episodeTitle_1, R.id.episodeTitle_2, R.id.episodeTitle_3, R.id.episodeTitle_4, R.id.episodeTitle_5)
        // Re-reads the widget's view on each call, because an update can replace it, and returns
        // the five title texts in slot order.
        val shown = { titles.map { widgets.getViewFor(id).findViewById<TextView>(it).text.toString() } }
        // The list counts as filled only when all five title slots have text.
        waitFor { shown().all { it.isNotEmpty() } }
        assertEquals(
            listOf("Weather: cold wave", "Morning headlines: new cabinet", "Election results",
                "Morning headlines: election day", "Weather: first snow"),
            shown()
        )
        // Only slot 5 is checked: a BitmapDrawable there means a bitmap was set on that ImageView.
        assertTrue(widgets.getViewFor(id).findViewById<ImageView>(R.id.thumbnail_5).drawable is BitmapDrawable)
    }
}
