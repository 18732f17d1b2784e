package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByStringUseCase (private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Expects a String argument; null or a non-String value makes this cast throw.
        return fetch(param as String)
    }

    suspend fun fetch(param: String): ResultCallback {
        return accountRepository.accountByString(param)
    }

}
