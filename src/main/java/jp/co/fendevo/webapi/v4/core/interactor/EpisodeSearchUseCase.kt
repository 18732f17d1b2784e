/*
 * Passes a String to ContentRepository.getArticleDetail and returns its ArticleDetailEntity
 * ResultCallback unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity

class EpisodeSearchUseCase (private val episodeRepository: ContentRepository) : UseCase<ArticleDetailEntity, String>() {
    override suspend fun run(param: String): ResultCallback<ArticleDetailEntity> {
        return fetch(param)
    }

    /**
     * The string reaches the repository as given; empty strings are not rejected here.
     */
    suspend fun fetch(param: String): ResultCallback<ArticleDetailEntity> {
        return episodeRepository.getArticleDetail(param)
    }
}
