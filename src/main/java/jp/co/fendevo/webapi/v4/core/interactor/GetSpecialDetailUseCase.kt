/*
 * Returns the EpisodeListEntity built by the repository's getEpisodeInfo for the given
 * EpisodeListParam; it shares its types with the episode list use case but calls a different
 * repository method.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity

class GetSpecialDetailUseCase(private val episodeRepository: ContentRepository) : UseCase<EpisodeListEntity, EpisodeListParam>() {

    private suspend fun load(params: EpisodeListParam) = episodeRepository.getEpisodeInfo(params)

    override suspend fun run(params: EpisodeListParam) = load(params)

}
