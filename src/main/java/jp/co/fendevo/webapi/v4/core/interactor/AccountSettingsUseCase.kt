/*
 * Loads my-list data for an integer id from the account repository as a MyListEntity.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.MyListEntity

class AccountSettingsUseCase(private val repository: AccountRepository) : UseCase<MyListEntity, Int>() {
    override suspend fun run(id: Int) = repository.fetchMyList(id)

}
