package jp.co.fendevo.webapi.v4.features.other

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import io.karte.android.core.AppContainer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.isStreamingWifiOnly
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import jp.co.fendevo.webapi.v4.features.TopListActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * The Other tab's screens, opened through the main graph's destinations in TopListActivity, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner::class)
class OtherTabTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start(0)
            System.setProperty("api.base_url", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("api.base_url")
            server.stop()
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    // The app's message dialogs (AppCompat's AlertDialog; the progress spinner is a dialog too).
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    private fun open(destination: Int): TopListActivity {
        val activity = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        activity.navController.navigate(destination)
        idle()
        return activity
    }

    @Test
    fun theStreamingSwitchIsStoredAndShownAgain() {
        val activity = open(R.id.playbackFragment)
        val before = activity.isStreamingWifiOnly()
        activity.findViewById<SwitchCompat>(R.id.switch_wifi_streaming).performClick()
        assertEquals(!before, activity.isStreamingWifiOnly())

        val again = open(R.id.playbackFragment)
        assertEquals(!before, again.findViewById<SwitchCompat>(R.id.switch_wifi_streaming).isChecked)
    }

    @Test
    fun confirmingLogoutStartsANewVisitor() {
        val activity = open(R.id.memberServiceFragment)
        val visitor = AppContainer.instance.visitorId
        // The logout button is on the list's last row, below the screen's fold.
        activity.findViewById<RecyclerView>(R.id.recyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
        idle()
        activity.findViewById<View>(R.id.logoutButton).performClick()
        idle()
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNotEquals(visitor, AppContainer.instance.visitorId)
    }

    @Test
    fun sentFeedbackReachesTheStore() {
        val activity = open(R.id.howToTransferFragment)
        activity.findViewById<EditText>(R.id.tie_feedback_input).setText("More news, please")
        activity.findViewById<CheckBox>(R.id.chk_feedback_agreed).isChecked = true
        val submit = activity.findViewById<View>(R.id.btn_submit_feedback)
        assertTrue(submit.isEnabled)
        // The button takes a tap only 3 s after the last one (the clock here starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        submit.performClick()
        waitFor { storedFeedback().contains("More news, please") }
        assertTrue(storedFeedback().contains("More news, please"))
    }

    // The stand-in answers an unknown code with response_code 0, which the repository turns into a failure: the
    // screen shows its error message and stays on code entry (no registration dialog, not blocked). Logged in, the
    // status check before it shows the code entry without a dialog.
    @Test
    fun aWrongDeviceCodeShowsTheErrorAndKeepsTheCodeEntry() {
        val repository = AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
        runBlocking { AccountByTokenUseCase(repository).run(CredentialsParam("user1", "pass1")) }
        val activity = open(R.id.settingsFragment)
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertNull(alert())
        activity.findViewById<EditText>(R.id.input_code).setText("ZZZZ9999")
        waitFor { alert() != null }
        val shown = alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(activity.getString(R.string.notify_error), shown)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unblocked_state).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blocked_state).visibility)
    }

    private fun storedFeedback(): String {
        val connection = URL(server.baseUrl() + "firestore/user_feedbacks").openConnection() as HttpURLConnection
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
