/*
 * Fetches a CarouselListEntity by passing the EpisodeListParam as is to the repository's
 * getCarouselList; run forwards to load, adding no checks, defaults or mapping of its own.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListParam
import jp.co.fendevo.webapi.v4.core.model.CarouselListEntity

class GetProgramListCarouselEpisodeUseCase(private val episodeRepository: ContentRepository) :
    UseCase<CarouselListEntity, EpisodeListParam>() {

    private suspend fun load(params: EpisodeListParam) =
        episodeRepository.getCarouselList(params)

    override suspend fun run(params: EpisodeListParam) = load(params)

}
