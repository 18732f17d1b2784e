/*
 * Exposes account operations to the UI by running the injected use cases and passing each result
 * to fold, where the first branch handles failure and the second handles success. Failures go
 * either to the shared handleFailure or to a callback the caller supplies. Successes are published
 * through one-shot events or passed to success callbacks. Separately, a ticker coroutine publishes
 * whole-second uptime values into elapsedLiveData until it is stopped or the view model's scope
 * ends.
 */
package jp.co.fendevo.webapi.v4.features.login

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.extension.sendUserStatus
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.AccountByParamsUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByStringUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountFetchUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountInfoUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountLoginUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.interactor.LoginParam
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AccountViewModel(
    private val login: AccountByTokenUseCase,
    private val autoLogin: AccountByParamsUseCase,
    private val authNikkei: AccountByStringUseCase,
    private val checkStatusBlock: AccountFetchUseCase,
    private val verifyCode: AccountByKeyUseCase2,
    private val loginStbCode: AccountLoginUseCase,
    private val logout: AccountInfoUseCase
) : BaseViewModel() {
    var running = false
    var lastTimestamp = 0L
    private var counterJob: Job? = null
    var loginEnabled = true
    var sessionStatus = 1
    var retryLimit = 1
    val elapsedLiveData = MutableLiveData(0L)
    /**
     * Both login and authNikkei publish here, so an observer cannot tell which path produced the
     * user.
     */
    val loginResult = SingleLiveEvent<AuthUserEntity>()
    val autoLoginResult = SingleLiveEvent<AuthUserEntity>()
    val logoutResult = SingleLiveEvent<Boolean>()

    fun authNikkei(authCode: String) = authNikkei(authCode) {
        it.fold(::handleFailure, ::loginSuccess)
    }

    fun autoLogin() = autoLogin(CredentialsParam("", "")) {
        it.fold(::handleFailure, ::autoLoginSuccess)
    }

    /**
     * The failure value is dropped because fail takes no arguments, so the error reaches neither
     * handleFailure nor the caller.
     */
    fun checkStatusBlock(success: (AuthStatusBlock) -> Unit, fail: () -> Unit) =
        checkStatusBlock(UseCase.EmptyParams()) {
            it.fold({ fail() }) { success(it) }
        }

    fun login(loginId: String, password: String) = login(
        CredentialsParam(loginId, password)
    ) { it.fold(::handleFailure, ::loginSuccess) }

    /**
     * Success skips loginResult and goes only to the caller's callback, while failure still goes
     * to the shared handleFailure.
     */
    fun loginStb(code: LoginParam, success: (AuthUserEntity) -> Unit) = loginStbCode(code) {
        it.fold(::handleFailure, success)
    }

    fun logout() = logout(CredentialsParam("", "")) {
        it.fold(::handleFailure, ::logoutSuccess)
    }

    /**
     * As in checkStatusBlock, the failure value is dropped before fail is called.
     */
    fun loginWithCode(code: String, success: (AuthVerifyCode) -> Unit, fail: () -> Unit) =
        verifyCode(code) {
            it.fold({ fail() }) { success(it) }
        }

    fun startJobCounter() {
        // Cancelling first means a repeated start replaces the running ticker instead of adding a
        // second one that would also write to elapsedLiveData.
        counterJob?.cancel()
        counterJob = viewModelScope.launch {
            // The launched coroutine's own scope is passed in, so the isActive checks in start
            // follow this job's cancellation.
            start(this@launch)
        }
    }

    fun stopJobCounter() {
        // The last published second stays in elapsedLiveData after the ticker stops.
        counterJob?.cancel()
    }

    // Publishes the uptime at each whole second while the scope stays active.
    private suspend fun start(scope: CoroutineScope) {
        while (scope.isActive) {
            val current = SystemClock.uptimeMillis()
            // Waits until uptime reaches the next whole second and publishes that second, so
            // values arrive as multiples of 1000, such as 5000 or 6000.
            val next = current - current % 1000 + 1000
            delay(next - current)
            if (scope.isActive) {
                // Setting value directly works here because viewModelScope runs on the main
                // dispatcher.
                elapsedLiveData.value = next
            }
        }
    }

    private fun loginSuccess(user: AuthUserEntity) {
        loginResult.value = user
    }

    private fun autoLoginSuccess(user: AuthUserEntity) {
        autoLoginResult.value = user
        // Only automatic login does this step; the other login paths only publish the user or call
        // back.
        sendUserStatus()
    }

    private fun logoutSuccess(status: Boolean) {
        logoutResult.value = status
    }
}
