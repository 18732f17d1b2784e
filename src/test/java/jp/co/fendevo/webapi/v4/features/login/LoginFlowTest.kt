package jp.co.fendevo.webapi.v4.features.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.JsonParser
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.extension.getLoginToken
import jp.co.fendevo.webapi.v4.core.extension.getPpid
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.repo.BillingRepository
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment
import jp.co.fendevo.webapi.v4.features.top.SpecialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Login and registration through LoginActivity against the stand-in server. Play Billing is the served library: with
 * no store on the device it answers "billing unavailable", so a purchase stays unpaid; the paid case hands
 * BillingRepository the store's purchase callback from the test, for a purchase token the test registered as paid
 * at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest : StandInTest() {

    private fun open(type: Int): LoginActivity {
        val intent = LoginActivity.createIntent(ApplicationProvider.getApplicationContext(), type)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The use cases answer on the main thread once the request is back.
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun submit(activity: LoginActivity, user: String, password: String) {
        activity.findViewById<EditText>(R.id.user_id).setText(user)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<android.view.View>(R.id.login_button).performClick()
    }

    @Test
    fun theFormLogsInAndEndsTheActivity() {
        val activity = open(1)
        submit(activity, "user1", "pass1")
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The session the stand-in issued for user1 is kept.
        assertFalse(activity.getLoginToken().isNullOrEmpty())
        assertEquals("user1", activity.getPpid())
    }

    @Test
    fun aWrongPasswordKeepsTheFormWithAnError() {
        val activity = open(1)
        submit(activity, "user1", "wrong")
        // The app's message dialog (AppCompat's AlertDialog; the progress spinner is a dialog too).
        val alert = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull() }
        waitFor { alert() != null }
        assertNotNull(alert())
        assertFalse(activity.isFinishing)
        assertNull(activity.getLoginToken())
    }

    // "Log in with an external ID" opens the stand-in's login page in the web view; the test is the browser: it posts
    // the page's form and answers the callback page's getAuthCode() the app evaluates there.
    private fun webLogin(activity: LoginActivity, password: String) {
        val web = activity.findViewById<WebView>(R.id.web_view)
        val callback = shadowOf(web).lastLoadedUrl.substringBeforeLast('/') + "/nikkei_oauth_callback"
        val page = post(callback.removePrefix(server.baseUrl()), "user=user1&password=$password")
        shadowOf(web).webViewClient.onPageFinished(web, callback)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(Regex("return ([^;]*);").find(page)!!.groupValues[1])
    }

    @Test
    fun theWebLoginClosesOnceRemoteConfigIsFetched() {
        // The main screen shows Home's first tab (the in-app menu's Top), then Other, from where the login opens.
        val main = Robolectric.buildActivity(TopListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.otherFragment
        val activity = open(1)
        activity.findViewById<android.view.View>(R.id.open_nikkei_id_btn).performClick()
        idle()
        webLogin(activity, "wrong")
        idle()
        assertFalse(activity.isFinishing)
        assertNull(activity.getLoginToken())
        webLogin(activity, "pass1")
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("user1", activity.getPpid())
        // The stand-in's Remote Config values (content.json) are the app's now.
        val served = StubServer::class.java.getResourceAsStream("/stubserver/content.json")!!.reader()
            .use { JsonParser.parseReader(it).asJsonObject["remote_config"].asJsonObject }
        served.entrySet().forEach { (key, value) ->
            assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, Firebase.remoteConfig.getValue(key).source)
            assertEquals(value.asString, Firebase.remoteConfig.getString(key))
        }
        // Back on Home, its first tab is the fetched menu's first entry (Features) and shows that entry's page.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.homeFragment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Features", main.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.text)
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.single()
        assertTrue(home.childFragmentManager.fragments.single { it.isResumed } is SpecialFragment)
    }

    private fun subscribeMonthly(activity: LoginActivity) {
        activity.findViewById<CheckBox>(R.id.checkAgreeConfirmed).isChecked = true
        // The pay buttons take a tap only 3 s after the last one (the clock here starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.findViewById<android.view.View>(R.id.payMonthText).performClick()
        idle()
    }

    @Test
    fun aRegistrationWithoutTheStoreEndsUnpaid() {
        val activity = open(2)
        subscribeMonthly(activity)
        assertFalse(activity.isFinishing)
        assertNull(activity.getLoginToken())
        assertFalse(activity.isMemberShip())
    }

    @Test
    fun aPaidPurchaseIsVerifiedAndMakesTheUserAMember() {
        val activity = open(2)
        subscribeMonthly(activity)
        val product = BillingRepository.ProductType.LIVE_MON500_TAX10.id
        // Test code only: the stand-in knows this purchase token as user2's paid subscription.
        post("_control/account/purchase", "purchase_token=paid-1&user_id=user2")
        val receipt = """{"productIds":["$product"],"productId":"$product","purchaseToken":"paid-1","purchaseState":0}"""
        // Test code only: the store's answer to the purchase the screen launched.
        BillingRepository.getInstance(activity.application).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(receipt, "signature"))
        )
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isMemberShip())
    }

    // Logged out, "Add to my list" on the episode screen opens the login; back from it, the screen closes and reopens
    // the player on the same episode and sends the add (all from the episode screen's onResume).
    @Test
    fun myListTappedLoggedOutIsAddedAfterTheLoginAndTheEpisodeReopens() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?episode_id=1001"))
        val main = Robolectric.buildActivity(TopListActivity::class.java, link).setup()
        val player = { main.get().supportFragmentManager.findFragmentById(R.id.player_container) as? EpisodeDetailsFragment }
        val myList = { player()?.view?.findViewById<TextView>(2131362538) }
        waitFor { myList()?.text == main.get().getString(2132017607) }
        val first = player()
        myList()!!.performClick()
        val login = shadowOf(main.get()).nextStartedActivity
        main.pause().stop()
        val activity = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        submit(activity, "user1", "pass1")
        waitFor { activity.isFinishing }
        main.restart().resume()
        waitFor { myList()?.text == main.get().getString(2132017608) }
        assertTrue(player() !== first)
        assertEquals(1001, main.get().episodeView.id)
        assertEquals(main.get().getString(2132017608), myList()!!.text.toString())
    }

    @Test
    fun theRegistrationPricesComeFromTheRemoteConfigDefaults() {
        // The app's start sets the in-app defaults.
        Robolectric.buildActivity(TopListActivity::class.java).setup()
        waitFor { Firebase.remoteConfig.getString("subsc_year_price_text").isNotEmpty() }
        val activity = open(2)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("¥550", text(R.id.tvSubMonthPrice))
        assertEquals("¥550/month", text(R.id.tvMonthToMonthPrice))
        assertEquals("Yearly plan,\ntax included", text(R.id.tvSubYearlyPriceTaxInclude))
    }
}
