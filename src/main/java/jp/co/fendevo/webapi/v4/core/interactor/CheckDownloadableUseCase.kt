/*
 * Fetches the DownloadableEntity for an episode by reading episodeId from the given AppState and
 * passing only that id to getDownloadable; run delegates to load.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.DownloadableEntity

class CheckDownloadableUseCase(private val episodeRepository: ContentRepository) :
    UseCase<DownloadableEntity, AppState>() {

    private suspend fun load(params: AppState) =
        episodeRepository.getDownloadable(params.episodeId)

    override suspend fun run(params: AppState) = load(params)

}
