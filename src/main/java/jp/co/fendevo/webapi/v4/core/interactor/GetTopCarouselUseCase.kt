/*
 * Fetches a TopCarousel by passing the integer argument directly to the repository's getCarousel;
 * run merely delegates to load.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.TopCarousel

class GetTopCarouselUseCase(private val episodeRepository: ContentRepository) : UseCase<TopCarousel, Int>() {

    private suspend fun load(id: Int) = episodeRepository.getCarousel(id)

    override suspend fun run(params: Int) = load(params)

}
