package jp.co.fendevo.webapi.v4.core.interactor

import app.params.CarouselDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByKeyUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Takes a CarouselDetailParam like EpisodeByRequestUseCase, but calls
        // getCarouselDetailPage, not getCarouselDetail.
        return fetch(param as CarouselDetailParam)
    }
    suspend fun fetch(param: CarouselDetailParam): ResultCallback {
        return episodeRepository.getCarouselDetailPage(param)
    }
}
