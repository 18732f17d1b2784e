package jp.co.fendevo.webapi.v4.core.interactor

import androidx.test.core.app.ApplicationProvider
import app.params.CasterDetailParam
import app.params.EpisodeListParam
import app.params.PremiumListParam
import app.params.SerialParam
import app.ui.AppStatus
import com.google.gson.JsonParser
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.SessionExpiredError
import jp.co.fendevo.webapi.v4.core.exception.UnknownError
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.repo.DeviceRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The account jobs through the app's chain (Account use case, AccountRepository, CarrierRepository, the
 * Retrofit WebApiService) against the stand-in server's users (content.json: user1/pass1).
 */
@RunWith(RobolectricTestRunner::class)
class AccountUseCasesTest : StandInTest() {

    private val repository = AccountRepository.AuthRepositoryImpl(
        AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository()
    )

    /**
     * The cast makes a success throw ClassCastException, so an unexpected success fails the test.
     */
    private fun <T, P> UseCase<T, P>.failure(params: P) = runBlocking {
        (run(params) as ResultCallback.ErrorResult).value
    }

    private fun login() = AccountByTokenUseCase(repository).result(CredentialsParam("user1", "pass1"))

    /** The code the stand-in answers a form with (the web login page's auth code, a set-top box's login code). */
    private fun code(path: String, form: String) =
        JsonParser.parseString(post(path, form)).asJsonObject.let { o -> o["auth_code"] ?: o["code"] }.asString

    private fun webLoginCode() = code("mypage/app_login/auth", "user_id=user1&password=pass1")

    @Test
    fun loginWithGoodCredentialsIssuesAToken() {
        val user = login()
        assertEquals(200, user.status)
        assertEquals("user1", user.response!!.userInfo.userId)
        assertEquals(true, user.response!!.jwt!!.isNotBlank())
    }

    @Test
    fun loginWithAWrongPasswordFails() {
        // A wrong password is not reported as a specific failure, only as UnknownError.
        assertEquals(UnknownError, AccountByTokenUseCase(repository).failure(CredentialsParam("user1", "wrong")))
    }

    @Test
    fun addedEpisodeIsReadBackFromMyList() {
        login()
        // "regist" adds episode 1002 to the logged-in user's list.
        AccountByKeyUseCase(repository).result(PostMyListParam("regist", 1002))
        val myList = AccountSettingsUseCase(repository).result(1)
        assertEquals(listOf(1002), myList.episodeList!!.map { it.episodeId })
    }

    @Test
    fun followedCasterIsListedWithItsEpisodes() {
        login()
        // The follow request is keyed by type and a string id, so caster 201 is read back as
        // "201".
        AccountByRequestUseCase(repository).result(FollowRequest("caster", "201", "follow"))
        val follows = AccountRemoveUseCase(repository).result(1)
        assertEquals(listOf("201"), follows.contentData!!.map { it.id })
        assertEquals(true, follows.list!!.isNotEmpty())
    }

    // The content pages answer the session's follows: a program, a series, a caster, the premium list (its nms_premium_id)
    // and program 2's premium page.
    @Test
    fun followedPagesReadFollowed() {
        // Logs in as user2, so the follows that other tests make for user1 on the same server
        // don't affect these flags.
        AccountByTokenUseCase(repository).result(CredentialsParam("user2", "pass2"))
        for ((type, id) in listOf("program" to "101", "serial" to "301", "caster" to "202", "program" to "900", "program" to "2")) {
            // Each follow answers responseCode 1.
            assertEquals(1, AccountByRequestUseCase(repository).result(FollowRequest(type, id, "follow")).responseCode)
        }
        // The follow flags are read through the content repository, which must see the session the
        // account repository logged in.
        val content = ContentRepository.ContentRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), DeviceRepository())
        assertEquals(1, GetProgramListEpisodeUseCase(content).result(EpisodeListParam("program", programId = 101)).program.follow)
        assertEquals(1, EpisodeRegisterUseCase(content).result(SerialParam(301, "desc", 1)).bannerData!!.follow)
        assertEquals(1, EpisodeAddUseCase(content).result(CasterDetailParam(202, page = 1)).casterDetail!!.follow)
        // For the premium list the flag is followFlg, not follow.
        assertEquals(1, GetPremiumListUseCase(content).result(PremiumListParam("program", 900)).contentData.followFlg)
        assertEquals(1, GetPremiumPageUseCase(content).result(EpisodeListParam("program", programId = 2)).contentData.followFlg)
    }

    @Test
    fun expiredAuthCodeIsASessionExpiredFailure() {
        val code = webLoginCode()
        post("_control/account/expire")
        assertEquals(SessionExpiredError, AccountByStringUseCase(repository).failure(code))
    }

    @Test
    fun webLoginCodeLogsInOnce() {
        val code = webLoginCode()
        assertEquals("user1", AccountByStringUseCase(repository).result(code).response!!.userInfo.userId)
        // The same code is refused the second time, so each web login code is good for one login
        // only.
        assertEquals(SessionExpiredError, AccountByStringUseCase(repository).failure(code))
    }

    @Test
    fun myListWithAnExpiredSessionAnswersTheSessionExpiredStatus() {
        login()
        // The expiry comes after login, so the next call runs with a session the server has
        // dropped.
        post("_control/account/expire")
        // status 406 is what the app's showUserStatusDialog shows its session-expired message for
        assertEquals(406, AccountSettingsUseCase(repository).result(1).status)
    }

    @Test
    fun autoLoginRefreshesTheTokenAndLogoutEndsIt() {
        val first = login().response!!.jwt
        // Empty credentials make this an automatic login; the test expects it to return a new
        // token.
        val refreshed = AccountByParamsUseCase(repository).result(CredentialsParam("", "")).response!!.jwt
        assertEquals(false, refreshed == first)
        // The logout answers true; after it the automatic login is refused with 406.
        assertEquals(true, AccountInfoUseCase(repository).result(CredentialsParam("", "")))
        assertEquals(406, AccountByParamsUseCase(repository).result(CredentialsParam("", "")).status)
    }

    @Test
    fun setTopBoxIsLoggedInWithItsCode() {
        val code = code("auth/stb-code", "device_id=box-1&device_name=Living+room")
        assertEquals("box-1", AccountByKeyUseCase2(repository).result(code).response.deviceId)
        // Logging in user1 with the code and device binds the box.
        AccountLoginUseCase(repository).result(LoginParam("user1", "pass1", code, "box-1"))
        // After the binding, the code no longer resolves and gives Failure.EmptyError.
        assertEquals(Failure.EmptyError, AccountByKeyUseCase2(repository).failure(code))
    }

    @Test
    fun purchaseTokenAndBillingAreRefused() {
        login()
        // Both the purchase token and the billing call are refused even with a session.
        assertEquals(UnknownError, AccountByIdUseCase(repository).failure(CredentialsParam("receipt", "signature")))
        assertEquals(UnknownError, AccountDefaultUseCase(repository).failure(UseCase.EmptyParams()))
    }
}
