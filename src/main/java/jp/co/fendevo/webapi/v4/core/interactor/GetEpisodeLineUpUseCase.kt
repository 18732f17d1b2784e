/*
 * Fetches an EpisodeListEntity by unpacking an EpisodeListLineUpParam into the separate arguments
 * of getEpisodesByDate; run forwards straight to load.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListLineUpParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity

class GetEpisodeLineUpUseCase(private val episodeRepository: ContentRepository) : UseCase<EpisodeListEntity, EpisodeListLineUpParam>() {

    private suspend fun load(params: EpisodeListLineUpParam) =
        episodeRepository.run {
            getEpisodesByDate(
                mode = params.mode,
                cornerId = params.cornerId,
                broadcastDate = params.broadcastDate,
                episodeId = params.episodeId,
                sort = params.sort,
                page = params.page,
                limit = params.limit
            )
        }

    override suspend fun run(params: EpisodeListLineUpParam) = load(params)

}
