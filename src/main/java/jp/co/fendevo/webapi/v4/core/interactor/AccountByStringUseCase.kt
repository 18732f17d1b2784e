/*
 * Hands an auth-code string to AccountRepository.authenticateByAuthCode and returns its
 * AuthUserEntity ResultCallback.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity

class AccountByStringUseCase (private val accountRepository: AccountRepository) : UseCase<AuthUserEntity, String>() {
    override suspend fun run(param: String): ResultCallback<AuthUserEntity> {
        return fetch(param)
    }

    /**
     * The string is passed as given; no trimming or empty check happens here.
     */
    suspend fun fetch(param: String): ResultCallback<AuthUserEntity> {
        return accountRepository.authenticateByAuthCode(param)
    }

}
