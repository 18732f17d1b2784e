/*
 * Passes a string key straight to the content repository's program group lookup and returns its
 * ProgramGroupEntity result unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.ProgramGroupEntity

/**
 * プログラムグループ取得
 */
class EpisodeByKeyUseCase2(private val episodeRepository: ContentRepository) : UseCase<ProgramGroupEntity, String>() {
    override suspend fun run(key: String) = episodeRepository.getProgramGroups(key)

}
