package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountLoginUseCase(private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any {
        // params must be a LoginParam; null or any other type makes the cast throw.
        return login(params as LoginParam)
    }

    suspend fun login(param: LoginParam) = accountRepository.login(param)
}
