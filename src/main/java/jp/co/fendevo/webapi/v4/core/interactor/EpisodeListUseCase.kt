package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeListUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Needs an EmptyParams instance; passing null or anything else makes the cast throw.
        return fetch(param as EmptyParams)
    }

    suspend fun fetch(param: EmptyParams): ResultCallback {
        return episodeRepository.liveProgramList
    }
}
