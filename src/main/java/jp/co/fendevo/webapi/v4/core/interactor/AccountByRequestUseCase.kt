/*
 * Sends a FollowRequest unchanged to AccountRepository.followUser and returns its ResultCallback
 * of FollowEntity.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.FollowEntity

class AccountByRequestUseCase (private val repository: AccountRepository) : UseCase<FollowEntity, FollowRequest>() {
    override suspend fun run(param: FollowRequest): ResultCallback<FollowEntity> {
        return fetch(param)
    }

    /**
     * Receives the same object run got; only the parameter name differs.
     */
    suspend fun fetch(request: FollowRequest): ResultCallback<FollowEntity> {
        return repository.followUser(request)
    }
}
