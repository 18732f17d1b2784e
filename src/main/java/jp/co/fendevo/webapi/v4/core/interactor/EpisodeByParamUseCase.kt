package jp.co.fendevo.webapi.v4.core.interactor

import app.params.EpisodeWidgetParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByParamUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // The argument must be an EpisodeWidgetParam; null or another type makes the cast throw.
        return fetch(param as EpisodeWidgetParam)
    }

    suspend fun fetch(param: EpisodeWidgetParam): ResultCallback {
        return episodeRepository.getLatestItems(param)
    }
}
