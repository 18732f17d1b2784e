/*
 * Returns the EpisodeListEventEntity that the repository's getEpisodeEvents builds for the given
 * EpisodeListEventParam; run forwards to load and adds no checks, defaults or mapping to request
 * or result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListEventParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEventEntity

class GetProgramListEpisodeEventUseCase(private val episodeRepository: ContentRepository) :
    UseCase<EpisodeListEventEntity, EpisodeListEventParam>() {

    private suspend fun load(params: EpisodeListEventParam) = episodeRepository.getEpisodeEvents(params)

    override suspend fun run(params: EpisodeListEventParam) = load(params)

}
