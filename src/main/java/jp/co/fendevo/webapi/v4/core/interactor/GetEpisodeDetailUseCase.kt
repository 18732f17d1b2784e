/*
 * Loads an EpisodeDetailEntity for one episode: run forwards the EpisodeDetailRequest to load,
 * which passes only its episodeId to the repository's getEpisodeDetail.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity

class GetEpisodeDetailUseCase(private val episodeRepository: ContentRepository) : UseCase<EpisodeDetailEntity, EpisodeDetailRequest>() {

    private suspend fun load(params: EpisodeDetailRequest) = episodeRepository.getEpisodeDetail(params.episodeId)

    override suspend fun run(params: EpisodeDetailRequest) = load(params)

}
