package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeSummaryUseCase(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // Even with no input, params must be EmptyParams; null throws here.
        return run(params as EmptyParams)
    }

    suspend fun run(param: EmptyParams) = episodeRepository.getMosateBanners()
}
