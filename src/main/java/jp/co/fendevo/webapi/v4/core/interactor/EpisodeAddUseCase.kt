package jp.co.fendevo.webapi.v4.core.interactor

import app.params.CasterDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeAddUseCase(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a CasterDetailParam; null or another type makes the cast throw before the
        // repository is reached.
        return run(params as CasterDetailParam)
    }

    suspend fun run(param: CasterDetailParam) = episodeRepository.getCasterDetail(param)

}
