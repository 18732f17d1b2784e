/*
 * Loads a carousel detail page through ContentRepository.getCarouselDetailPage using a
 * CarouselDetailParam and returns the CarouselDetailEntity ResultCallback.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import app.params.CarouselDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.CarouselDetailEntity

class EpisodeByKeyUseCase (private val episodeRepository: ContentRepository) : UseCase<CarouselDetailEntity, CarouselDetailParam>() {
    override suspend fun run(param: CarouselDetailParam): ResultCallback<CarouselDetailEntity> {
        return fetch(param)
    }

    /**
     * Calls getCarouselDetailPage; EpisodeByRequestUseCase takes the same param and result types
     * but calls getCarouselDetail instead.
     */
    suspend fun fetch(param: CarouselDetailParam): ResultCallback<CarouselDetailEntity> {
        return episodeRepository.getCarouselDetailPage(param)
    }
}
