/*
 * Fetches a DownloadUrlEntity by reading episodeId from the given AppState and passing only that
 * id to getDownloadUrl; no other AppState field is used.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.DownloadUrlEntity

class GetDownloadUrlUseCase(private val episodeRepository: ContentRepository) : UseCase<DownloadUrlEntity, AppState>() {

    private suspend fun load(params: AppState) = episodeRepository.getDownloadUrl(params.episodeId)

    override suspend fun run(params: AppState) = load(params)

}
