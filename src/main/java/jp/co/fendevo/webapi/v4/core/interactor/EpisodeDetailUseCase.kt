package jp.co.fendevo.webapi.v4.core.interactor

import app.params.NewsDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.NewsDetailEntity

class EpisodeDetailUseCase (private val episodeRepository: ContentRepository) : UseCase<NewsDetailEntity, NewsDetailParam>() {
    override suspend fun run(param: NewsDetailParam): ResultCallback<NewsDetailEntity> {
        return fetch(param)
    }

    suspend fun fetch(param: NewsDetailParam): ResultCallback<NewsDetailEntity> {
        // The param is unpacked into positional arguments in getNewsList's order: newsCategoryId,
        // page, limit, sort.
        return episodeRepository.getNewsList(param.newsCategoryId, param.page, param.limit, param.sort)
    }
}
