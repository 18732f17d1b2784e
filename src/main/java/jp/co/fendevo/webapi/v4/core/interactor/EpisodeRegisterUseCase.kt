package jp.co.fendevo.webapi.v4.core.interactor

import app.params.SerialParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeRegisterUseCase(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a SerialParam; null or another type makes the cast throw.
        return run(params as SerialParam)
    }

    suspend fun run(param: SerialParam) = episodeRepository.getSerialDetail(param)

}
