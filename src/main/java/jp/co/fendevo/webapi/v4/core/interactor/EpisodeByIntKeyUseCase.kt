package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByIntKeyUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Only a boxed Int passes this cast; null or a Long throws.
        return fetch(param as Int)
    }

    suspend fun fetch(param: Int): ResultCallback {
        return episodeRepository.getLatestList(param)
    }
}
