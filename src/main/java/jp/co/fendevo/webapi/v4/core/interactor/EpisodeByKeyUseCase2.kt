package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

/**
 * プログラムグループ取得
 */
class EpisodeByKeyUseCase2(private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(params: Any?): Any? {
        // params must be a non-null String key, or the cast throws first.
        return run(params as String)
    }

    suspend fun run(key: String) = episodeRepository.getProgramGroups(key)

}
