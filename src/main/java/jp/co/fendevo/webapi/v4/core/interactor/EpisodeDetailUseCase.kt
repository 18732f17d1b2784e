package jp.co.fendevo.webapi.v4.core.interactor

import app.params.NewsDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class EpisodeDetailUseCase (private val episodeRepository: ContentRepository) : UseCase() {
    override suspend fun execute(param: Any?): ResultCallback {
        return fetch(param as NewsDetailParam)

    }

    suspend fun fetch(param: NewsDetailParam): ResultCallback {
        // The param is unpacked into positional arguments; keep newsCategoryId, limit, page, sort
        // in this order.
        return episodeRepository.getNewsList(param.newsCategoryId, param.limit, param.page, param.sort)
    }
}
