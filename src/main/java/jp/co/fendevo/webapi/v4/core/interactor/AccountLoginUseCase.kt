/*
 * Logs a user in by handing the LoginParam to the repository's loginStb call, which yields an
 * AuthUserEntity result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity

class AccountLoginUseCase(private val accountRepository: AccountRepository) : UseCase<AuthUserEntity, LoginParam>() {
    override suspend fun run(params: LoginParam): ResultCallback<AuthUserEntity> {
        return login(params)
    }

    /**
     * login is public, so callers can reach the same repository call directly without going
     * through run.
     */
    suspend fun login(param: LoginParam) = accountRepository.loginStb(param)
}
