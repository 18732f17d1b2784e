package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

/**
 * スペシャル動画取得
 */
class EpisodeDetailUseCase2(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a non-null Int id, or the cast throws first.
        return run(params as Int)
    }

    suspend fun run(id: Int) = episodeRepository.getSpecialList(id)

}
