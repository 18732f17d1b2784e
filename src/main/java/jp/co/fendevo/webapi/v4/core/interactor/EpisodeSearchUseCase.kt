package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeSearchUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Expects a String; null or a non-String argument makes this cast throw.
        return fetch(param as String)
    }

    suspend fun fetch(param: String): ResultCallback {
        return episodeRepository.getArticleDetail(param)
    }
}
