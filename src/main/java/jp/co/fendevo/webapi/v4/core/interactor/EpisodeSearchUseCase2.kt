package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeSearchUseCase2(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a LiveDetailParam; null or another type makes the cast throw.
        return run(params as LiveDetailParam)
    }

    suspend fun run(param: LiveDetailParam) = episodeRepository.getLiveProgramDetail(param)
}
