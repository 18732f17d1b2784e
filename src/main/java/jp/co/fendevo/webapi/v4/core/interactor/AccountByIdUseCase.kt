/*
 * Verifies a purchase token: the credentials param goes unchanged to
 * AccountRepository.verifyPurchaseToken, whose ResultCallback is returned as is.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity

class AccountByIdUseCase (private val accountRepository: AccountRepository) : UseCase<AuthUserEntity, CredentialsParam>() {
    override suspend fun run(param: CredentialsParam): ResultCallback<AuthUserEntity> {
        return fetch(param)
    }

    /**
     * Callable directly from a coroutine, bypassing invoke's thread switching.
     */
    suspend fun fetch(param: CredentialsParam): ResultCallback<AuthUserEntity> {
        return accountRepository.verifyPurchaseToken(param)
    }

}
