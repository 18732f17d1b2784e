package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByParamsUseCase (private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // The argument must still be a CredentialsParam, or this cast throws before the repository
        // call.
        return fetch(param as CredentialsParam)
    }

    suspend fun fetch(param: CredentialsParam): ResultCallback {
        return accountRepository.accountByParams()
    }

}
