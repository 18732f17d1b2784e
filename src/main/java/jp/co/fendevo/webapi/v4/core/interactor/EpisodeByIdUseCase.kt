/*
 * Loads event detail by forwarding an EventDetailParam to ContentRepository.getEventDetail and
 * returning its EventDetailEntity ResultCallback; the param type comes from app.params.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import app.params.EventDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.EventDetailEntity

class EpisodeByIdUseCase (private val episodeRepository: ContentRepository) : UseCase<EventDetailEntity, EventDetailParam>() {
    override suspend fun run(param: EventDetailParam): ResultCallback<EventDetailEntity> {
        return fetch(param)
    }

    /**
     * Returns the repository's result without mapping or caching.
     */
    suspend fun fetch(param: EventDetailParam): ResultCallback<EventDetailEntity> {
        return episodeRepository.getEventDetail(param)
    }
}
