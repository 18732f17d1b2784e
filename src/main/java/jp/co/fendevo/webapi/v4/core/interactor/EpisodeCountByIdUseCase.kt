/*
 * Forwards an Int to ContentRepository.getArticleList and returns its ArticleListEntity
 * ResultCallback unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity

class EpisodeCountByIdUseCase (private val episodeRepository: ContentRepository) : UseCase<ArticleListEntity, Int>() {
    override suspend fun run(param: Int): ResultCallback<ArticleListEntity> {
        return fetch(param)
    }

    /**
     * The Int is passed through with no range check here.
     */
    suspend fun fetch(param: Int): ResultCallback<ArticleListEntity> {
        return episodeRepository.getArticleList(param)
    }
}
