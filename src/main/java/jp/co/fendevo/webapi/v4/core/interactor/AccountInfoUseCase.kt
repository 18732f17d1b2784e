package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountInfoUseCase(private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a CredentialsParam, or the cast throws before any repository call.
        return run(params as CredentialsParam)
    }

    suspend fun run(param: CredentialsParam) = accountRepository.getAccountInfo()
}
