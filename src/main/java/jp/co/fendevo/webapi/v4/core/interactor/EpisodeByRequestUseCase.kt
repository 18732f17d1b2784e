package jp.co.fendevo.webapi.v4.core.interactor

import app.params.CarouselDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByRequestUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        // Uses the same CarouselDetailParam as EpisodeByKeyUseCase, but calls getCarouselDetail,
        // not getCarouselDetailPage.
        return fetch(param as CarouselDetailParam)
    }

    suspend fun fetch(param: CarouselDetailParam): ResultCallback {
        return episodeRepository.getCarouselDetail(param)
    }
}
