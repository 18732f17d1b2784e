/*
 * Takes EmptyParams and returns ContentRepository.getTopCarousel's TopCarousel ResultCallback
 * unchanged, with no mapping or caching.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.TopCarousel

class EpisodeFetchUseCase (private val episodeRepository: ContentRepository) : UseCase<TopCarousel, EmptyParams>() {
    override suspend fun run(param: EmptyParams): ResultCallback<TopCarousel> {
        return fetch(param)
    }

    /**
     * If getTopCarousel throws, the exception leaves fetch uncaught.
     */
    suspend fun fetch(param: EmptyParams): ResultCallback<TopCarousel> {
        return episodeRepository.getTopCarousel()
    }

}
