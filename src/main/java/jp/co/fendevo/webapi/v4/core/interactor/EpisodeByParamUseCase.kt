/*
 * Gets a nullable list of LatestListEntity.NewsDetail from ContentRepository.getLatestItems for an
 * EpisodeWidgetParam and returns its ResultCallback unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import app.params.EpisodeWidgetParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity

class EpisodeByParamUseCase (private val episodeRepository: ContentRepository) : UseCase<List<LatestListEntity.NewsDetail>?, EpisodeWidgetParam>() {
    override suspend fun run(param: EpisodeWidgetParam): ResultCallback<List<LatestListEntity.NewsDetail>?> {
        return fetch(param)
    }

    /**
     * Same result type as EpisodeByIntKeyUseCase, but keyed by an EpisodeWidgetParam and served by
     * getLatestItems.
     */
    suspend fun fetch(param: EpisodeWidgetParam): ResultCallback<List<LatestListEntity.NewsDetail>?> {
        return episodeRepository.getLatestItems(param)
    }
}
