/*
 * Fetches an EpisodeListEntity by passing an EpisodeListParam whole to the repository's
 * getEpisodes; run delegates to load without validating or reshaping the request or the result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity

class GetProgramListEpisodeUseCase(private val episodeRepository: ContentRepository) :
    UseCase<EpisodeListEntity, EpisodeListParam>() {

    private suspend fun load(params: EpisodeListParam) = episodeRepository.getEpisodes(params)

    override suspend fun run(params: EpisodeListParam) = load(params)

}
