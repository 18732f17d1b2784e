/*
 * Calls ContentRepositoryImpl directly against the StandInTest server and unwraps each
 * ResultCallback into its Failure. A test switches the server into maintenance or a forced HTTP
 * status through _control requests, and the @After resets both so no test leaks its server state
 * into the next.
 */
package jp.co.fendevo.webapi.v4.core.repo

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.MaintenanceError
import jp.co.fendevo.webapi.v4.core.exception.NotFoundError
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** How ContentRepository turns the server's answers into failures. */
@RunWith(RobolectricTestRunner::class)
class ContentRepositoryFailureTest : StandInTest() {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance per test, so each test gets a fresh repository over the
     * Robolectric application context.
     */
    private val repository = ContentRepository.ContentRepositoryImpl(AppStatus(context), DeviceRepository())

    @After
    fun resetServer() {
        post("_control/maintenance?on=false")
        post("_control/failure?status=0")
    }

    /**
     * Any result other than ErrorResult fails the test, with the result in the message.
     */
    private fun failureOf(result: ResultCallback<*>): Failure =
        (result as? ResultCallback.ErrorResult)?.value ?: throw AssertionError("no failure: $result")

    @Test
    fun anUnknownEpisodeIsNotFound() {
        assertTrue(failureOf(repository.getEpisodeDetail(9999)) is NotFoundError)
    }

    @Test
    fun maintenanceGivesTheServersMessageOnTheTopPageAndMaintenanceOnDetails() {
        post("_control/maintenance?on=true")
        // The same maintenance state maps differently per endpoint: the top page carries the
        // server's own text as a MessageError, while episode details become MaintenanceError.
        assertEquals(Failure.MessageError("The service is under maintenance."), failureOf(repository.getTopPage()))
        assertTrue(failureOf(repository.getEpisodeDetail(1005)) is MaintenanceError)
    }

    @Test
    fun withoutANetworkNoRequestIsSent() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline, so the repository must fail with
        // NetworkError before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(Failure.NetworkError, failureOf(repository.getTopMenu()))
    }

    @Test
    fun aServerErrorIsAnEmptyAnswer() {
        // A forced HTTP 500 maps to EmptyError, not to a server-specific failure.
        post("_control/failure?status=500")
        assertEquals(Failure.EmptyError, failureOf(repository.getNotices()))
    }
}
