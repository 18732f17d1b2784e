/*
 * Forwards a PostMyListParam to AccountRepository.addToMyList and returns the repository's
 * ResultCallback untouched; no validation happens here.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity

class AccountByKeyUseCase (private val repository: AccountRepository) : UseCase<PostMyListEntity, PostMyListParam>() {
    /**
     * invoke reaches addToMyList through this run on a background dispatcher.
     */
    override suspend fun run(param: PostMyListParam): ResultCallback<PostMyListEntity> {
        return fetch(param)
    }

    suspend fun fetch(param: PostMyListParam): ResultCallback<PostMyListEntity> {
        return repository.addToMyList(param)
    }


}
