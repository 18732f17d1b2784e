package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByIdUseCase (private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {

        // The argument must be a CredentialsParam; null or another type makes the cast throw.
        return fetch(param as CredentialsParam)
    }

    suspend fun fetch(param: CredentialsParam): ResultCallback {
        return accountRepository.accountById(param)
    }

}
