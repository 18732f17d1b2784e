/*
 * Performs a logout through the account repository, and run yields the repository's Boolean
 * result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountInfoUseCase(private val accountRepository: AccountRepository) : UseCase<Boolean, CredentialsParam>() {
    override suspend fun run(param: CredentialsParam) = accountRepository.logout()
}
