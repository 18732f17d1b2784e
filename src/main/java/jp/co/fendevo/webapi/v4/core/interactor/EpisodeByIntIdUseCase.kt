/*
 * Passes an Int straight to ContentRepository.getEventList and returns its EventListEntity
 * ResultCallback.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.EventListEntity

class EpisodeByIntIdUseCase (private val episodeRepository: ContentRepository) : UseCase<EventListEntity, Int>() {
    override suspend fun run(param: Int): ResultCallback<EventListEntity> {
        return fetch(param)
    }

    /**
     * The Int is forwarded as is, so zero or negative values reach the repository unchecked.
     */
    suspend fun fetch(param: Int): ResultCallback<EventListEntity> {
        return episodeRepository.getEventList(param)
    }
}
