package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeDefaultUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Accepts only an EmptyParams instance; null or another type makes this cast throw.
        return fetch(param as EmptyParams)
    }

    suspend fun fetch(param: EmptyParams): ResultCallback {
        return episodeRepository.notices
    }
}
