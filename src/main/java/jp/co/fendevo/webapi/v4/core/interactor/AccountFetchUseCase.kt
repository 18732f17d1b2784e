package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountFetchUseCase (private val accountRepository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {

        // Needs an EmptyParams instance; passing null or anything else makes the cast throw.
        return fetch(param as EmptyParams)
    }

    suspend fun fetch(param: EmptyParams): ResultCallback {
        return accountRepository.account
    }

}
