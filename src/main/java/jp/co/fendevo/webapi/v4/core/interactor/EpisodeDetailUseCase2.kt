/*
 * Hands an integer id to the content repository's special list lookup and returns the
 * SpecialListEntity it produces.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity

/**
 * スペシャル動画取得
 */
class EpisodeDetailUseCase2(private val episodeRepository: ContentRepository) : UseCase<SpecialListEntity, Int>() {
    override suspend fun run(id: Int) = episodeRepository.getSpecialList(id)

}
