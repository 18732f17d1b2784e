package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListParam

class GetProgramListCarouselEpisodeUseCase(private val episodeRepository: ContentRepository) :
    UseCase<EpisodeListParam>() {

    /**
     * This calls getCarouselList, not getEpisodes, although both take EpisodeListParam unchanged.
     */
    private suspend fun load(params: EpisodeListParam) =
        episodeRepository.getCarouselList(params)

    override suspend fun run(params: EpisodeListParam) = load(params)

}
