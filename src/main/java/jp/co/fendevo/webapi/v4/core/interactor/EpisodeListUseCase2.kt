package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeListUseCase2(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be an EmptyParams instance; passing null makes the cast throw.
        return run(params as EmptyParams)
    }

    suspend fun run(param: EmptyParams) = episodeRepository.getLiveProgram()

}
