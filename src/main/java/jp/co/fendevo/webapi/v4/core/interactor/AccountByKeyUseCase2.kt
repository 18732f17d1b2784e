package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByKeyUseCase2(private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a non-null String key; otherwise the cast throws.
        return run(params as String)
    }

    suspend fun run(key: String) = accountRepository.getAccountByKey(key)
}
