/*
 * Fetches the follow history for an integer id from the account repository and returns it as a
 * FollowListEntity.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity

class AccountDetailUseCase(private val repository: AccountRepository) : UseCase<FollowListEntity, Int>() {
    override suspend fun run(id: Int) = repository.fetchFollowHistory(id)

}
