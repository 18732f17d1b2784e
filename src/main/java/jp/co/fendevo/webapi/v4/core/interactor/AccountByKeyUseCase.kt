package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountByKeyUseCase (private val repository: AccountRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // The argument must be a PostMyListParam; null or another type makes this cast throw.
        return fetch(param as PostMyListParam)
    }

    suspend fun fetch(param: PostMyListParam): ResultCallback {
        return repository.postMyList(param)
    }


}
