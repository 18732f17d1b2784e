package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository

class AccountRemoveUseCase(private val repository: AccountRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a non-null Int id; otherwise the cast throws.
        return run(params as Int)
    }

    suspend fun run(id: Int) = repository.remove(id)

}
