/*
 * Takes EmptyParams and returns AccountRepository.fetchStatusBlock's AuthStatusBlock
 * ResultCallback unchanged; the repository call needs no input.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock

class AccountFetchUseCase (private val accountRepository: AccountRepository) : UseCase<AuthStatusBlock, EmptyParams>() {
    /**
     * Via invoke, this runs on Dispatchers.Default and its result reaches onResult on Main.
     */
    override suspend fun run(param: EmptyParams): ResultCallback<AuthStatusBlock> {
        return fetch(param)
    }

    suspend fun fetch(param: EmptyParams): ResultCallback<AuthStatusBlock> {
        return accountRepository.fetchStatusBlock()
    }

}
