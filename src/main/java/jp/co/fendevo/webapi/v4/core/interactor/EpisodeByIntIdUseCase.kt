package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByIntIdUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Expects a boxed Int; null or a Long here makes the cast throw.
        return fetch(param as Int)
    }

    suspend fun fetch(param: Int): ResultCallback {
        return episodeRepository.getEventList(param)
    }
}
