package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeCountByIdUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Needs a boxed Int argument; null or any other number type makes this cast throw.
        return fetch(param as Int)
    }

    suspend fun fetch(param: Int): ResultCallback {
        return episodeRepository.getArticleList(param)
    }
}
