/*
 * Fetches billing authorization through AccountRepository.fetchBillingAuth, taking EmptyParams
 * because the repository call needs no input, and returns its AuthUserEntity ResultCallback.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity

class AccountDefaultUseCase (private val accountRepository: AccountRepository) : UseCase<AuthUserEntity, EmptyParams>() {
    override suspend fun run(param: EmptyParams): ResultCallback<AuthUserEntity> {
        return fetch(param)
    }

    /**
     * EmptyParams carries nothing, so any instance works.
     */
    suspend fun fetch(param: EmptyParams): ResultCallback<AuthUserEntity> {
        return accountRepository.fetchBillingAuth()
    }

}
