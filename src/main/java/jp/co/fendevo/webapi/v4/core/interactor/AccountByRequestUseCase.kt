package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByRequestUseCase (private val repository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // The argument must be a FollowRequest; null or another type makes this cast throw.
        return fetch(param as FollowRequest)
    }

    suspend fun fetch(request: FollowRequest): ResultCallback {
        return repository.accountByRequest(request)
    }
}
