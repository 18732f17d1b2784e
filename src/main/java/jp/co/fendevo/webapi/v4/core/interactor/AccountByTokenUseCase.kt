package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByTokenUseCase (private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Expects a CredentialsParam; null or any other type makes this cast throw.
        return fetch(param as CredentialsParam)
    }

    suspend fun fetch(param: CredentialsParam): ResultCallback {
        return accountRepository.accountByToken(param)
    }
}
