package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeByIdUseCase2(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {

        // params must be a non-null Int id; otherwise the cast throws.
        return run(params as Int)
    }

    suspend fun run(id: Int) = episodeRepository.getSerialList(id)

}
