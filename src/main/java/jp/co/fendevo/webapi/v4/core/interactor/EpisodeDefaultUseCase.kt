/*
 * Takes EmptyParams and returns ContentRepository.getNotices' NoticeListEntity ResultCallback
 * unchanged; no input is needed.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity

class EpisodeDefaultUseCase (private val episodeRepository: ContentRepository) : UseCase<NoticeListEntity, EmptyParams>() {
    /**
     * Through invoke, this runs on Dispatchers.Default and its result reaches onResult on Main.
     */
    override suspend fun run(param: EmptyParams): ResultCallback<NoticeListEntity> {
        return fetch(param)
    }

    suspend fun fetch(param: EmptyParams): ResultCallback<NoticeListEntity> {
        return episodeRepository.getNotices()
    }
}
