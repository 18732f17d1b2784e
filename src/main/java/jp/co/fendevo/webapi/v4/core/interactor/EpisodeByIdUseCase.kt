package jp.co.fendevo.webapi.v4.core.interactor

import app.params.EventDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByIdUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // The argument must be an EventDetailParam; null or another type makes the cast throw.
        return fetch(param as EventDetailParam)
    }

    suspend fun fetch(param: EventDetailParam): ResultCallback {
        return episodeRepository.getEventDetail(param)
    }
}
