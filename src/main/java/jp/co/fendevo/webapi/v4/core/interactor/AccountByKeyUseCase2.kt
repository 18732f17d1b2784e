/*
 * Checks a login code by passing the string key to the account repository, producing an
 * AuthVerifyCode result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode

class AccountByKeyUseCase2(private val accountRepository: AccountRepository) : UseCase<AuthVerifyCode, String>() {
    override suspend fun run(key: String) = accountRepository.verifyLoginCode(key)
}
