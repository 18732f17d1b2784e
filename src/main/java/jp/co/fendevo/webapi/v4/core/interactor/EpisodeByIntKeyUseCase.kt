/*
 * Returns ContentRepository.getLatestList's ResultCallback for an Int argument, unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity

class EpisodeByIntKeyUseCase (private val episodeRepository: ContentRepository) : UseCase<List<LatestListEntity.NewsDetail>?, Int>() {
    override suspend fun run(param: Int): ResultCallback<List<LatestListEntity.NewsDetail>?> {
        return fetch(param)
    }

    /**
     * The result type is a nullable List, so callers must handle null as well as an empty list.
     */
    suspend fun fetch(param: Int): ResultCallback<List<LatestListEntity.NewsDetail>?> {
        return episodeRepository.getLatestList(param)
    }
}
