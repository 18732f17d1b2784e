package jp.co.fendevo.webapi.v4.features.other

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import com.google.gson.JsonParser
import io.karte.android.core.AppContainer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isStreamingWifiOnly
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.login.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Other tab's screens, opened through the main graph's destinations in TopListActivity, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner::class)
class OtherTabTest : StandInTest() {

    /**
     * Runs the tasks already queued on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The loads a test's screens started (the home tab behind each one) answer within it, not in the next test's app.
    @After
    fun letLoadsAnswer() {
        // This is a fixed pause, not a wait on any condition; the idle after it delivers whatever
        // callbacks came back in that time.
        Thread.sleep(300)
        idle()
    }

    /**
     * Polls for up to 10 s and returns quietly on timeout, so the assertion that follows is what
     * reports a failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    // The app's message dialogs (AppCompat's AlertDialog; the progress spinner is a dialog too).
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()

    /**
     * Each call builds a new activity; idle() runs the fragment transaction that the navigate call
     * queued.
     */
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
        // The click both flips the switch and stores the value: if before was false, the stored
        // setting is now true.
        assertEquals(!before, activity.isStreamingWifiOnly())

        // The second activity has only the stored setting to go on, so a checked switch here shows
        // the value was read back.
        val again = open(R.id.playbackFragment)
        assertEquals(!before, again.findViewById<SwitchCompat>(R.id.switch_wifi_streaming).isChecked)
    }

    @Test
    fun confirmingLogoutStartsANewVisitor() {
        val activity = open(R.id.memberServiceFragment)
        // Read before logout, so the test can see that the id changes.
        val visitor = AppContainer.instance.visitorId
        // The logout button is on the list's last row, below the screen's fold.
        activity.findViewById<RecyclerView>(R.id.recyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
        idle()
        // The button can be found only once the scroll has bound the last row.
        val logout = activity.findViewById<Button>(R.id.logoutButton)
        assertEquals(activity.getString(R.string.logout_alert_confirm), logout.text.toString())
        logout.performClick()
        idle()
        // The positive button of the confirmation dialog is what carries out the logout.
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNotEquals(visitor, AppContainer.instance.visitorId)
    }

    @Test
    fun sentFeedbackReachesTheStore() {
        // No menu row leads to the feedback form: it is shown in the main screen's host as a destination would be.
        val activity = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // commitNow adds the fragment's views at once, so the findViewById calls below find them.
        host.childFragmentManager.beginTransaction().replace(host.id, FeedbackFragment()).commitNow()
        activity.findViewById<EditText>(R.id.tie_feedback_input).setText("More news, please")
        activity.findViewById<CheckBox>(R.id.chk_feedback_agreed).isChecked = true
        val submit = activity.findViewById<View>(R.id.btn_submit_feedback)
        // The button is enabled once there is text and the agreement box is ticked.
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
        // runBlocking keeps the session stored before the screen opens, so the screen starts
        // logged in.
        runBlocking { AccountByTokenUseCase(repository).run(CredentialsParam("user1", "pass1")) }
        val activity = open(R.id.settingsFragment)
        // Waits until no dialog is showing, which includes the progress spinner from the status
        // check.
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertNull(alert())
        // No button is pressed: setting the text alone starts the code check.
        activity.findViewById<EditText>(R.id.input_code).setText("ZZZZ9999")
        waitFor { alert() != null }
        val shown = alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(activity.getString(R.string.notify_error), shown)
        // The unblocked state stays visible and the blocked state stays gone, so the screen is
        // still on code entry.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unblocked_state).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.blocked_state).visibility)
    }

    private fun login() {
        val repository = AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
        // This is the same direct login as the wrong-code test uses, before any screen is built.
        runBlocking { AccountByTokenUseCase(repository).run(CredentialsParam("user1", "pass1")) }
    }

    /** A form posted to the stand-in from outside the app (a set-top box, the test switch); its "code" if any. */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun loggedOutTheOtherTabOffersLogInAndRegister() {
        val activity = open(R.id.otherFragment)
        val login = activity.findViewById<Button>(R.id.btnLogin)
        assertTrue(login.isShown)
        assertEquals(activity.getString(R.string.label_login), login.text.toString())
        assertEquals(activity.getString(R.string.login_sign_up), activity.findViewById<Button>(R.id.btnRegister).text.toString())
        // The buttons take a tap only 3 s after the last one (the clock here starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        login.performClick()
        // Only the class of the next started activity's component is checked, not its extras.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theNotificationSettingsRowOpensTheBackgroundSetting() {
        val activity = open(R.id.otherFragment)
        val list = activity.findViewById<RecyclerView>(R.id.rv_view)
        // the row after the section's header
        val row = row(list, 3)
        // texts collects every TextView's text in the row, whether shown or not.
        assertTrue(texts(row).contains(activity.getString(R.string.other_notification_settings)))
        row.performClick()
        idle()
        assertEquals(R.id.notificationFragment, activity.navController.currentDestination!!.id)
        assertTrue(activity.findViewById<View>(R.id.btn_go_to_settings).isShown)
    }

    @Test
    fun theTransferHelpRowOpensItsHelpPage() {
        val activity = open(R.id.helpFragment)
        // Clicks the first help row, the one this test expects to be the transfer help.
        row(activity.findViewById(R.id.rv_requests), 0).performClick()
        idle()
        assertEquals(R.id.howToTransferFragment, activity.navController.currentDestination!!.id)
        assertEquals(activity.getString(R.string.help_how_to_transfer_account), activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())
        // Only the start of the loaded URL is checked.
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.startsWith("https://help."))
    }

    @Test
    fun theChosenDownloadQualityIsChecked() {
        val activity = open(R.id.settingsDownloadFragment)
        // manual quality: auto download off
        activity.findViewById<SwitchCompat>(R.id.sc_default_setting).isChecked = false
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.bitrate_list)
        row(list, 2).performClick()
        idle()
        val checks = (0..2).map { row(list, it).findViewById<View>(R.id.iv_bitrate_check).isShown }
        // After a click on row 2, that row is the only one whose check mark is shown.
        assertEquals(listOf(false, false, true), checks)
    }

    @Test
    fun aDeviceIsLoggedInWithTheCodeTheStandInIssues() {
        login()
        val code = JsonParser.parseString(post("auth/stb-code", "device_id=box-1&device_name=Living+room")).asJsonObject["code"].asString
        val activity = open(R.id.settingsFragment)
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        activity.findViewById<EditText>(R.id.input_code).setText(code)
        waitFor { alert() != null }
        // The confirmation dialog names the device the code was issued for.
        assertEquals(activity.getString(R.string.singlein_device_registration_message, "Living room"), message())
        alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        activity.findViewById<EditText>(R.id.password_input).setText("pass1")
        activity.findViewById<View>(R.id.button_submit).performClick()
        // Waits for a dialog whose message differs from the registration prompt, which is the
        // result of the password submit.
        waitFor { alert()?.isShowing == true && message() != activity.getString(R.string.singlein_device_registration_message, "Living room") }
        assertEquals(activity.getString(R.string.message_login_success_content), message())
    }

    @Test
    fun anExpiredSessionShowsTheSessionExpiredMessage() {
        login()
        post("_control/account/expire")
        val activity = open(R.id.otherFragment)
        waitFor { alert() != null }
        assertEquals(activity.getString(R.string.session_expired), message())
        // Besides the message, the app drops its logged-in state.
        assertFalse(activity.isLoggedIn())
    }

    private fun message() = alert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun storedFeedback(): String {
        val connection = URL(server.baseUrl() + "firestore/user_feedbacks").openConnection() as HttpURLConnection
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
