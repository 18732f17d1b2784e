package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class GetDownloadUrlUseCase(private val episodeRepository: ContentRepository) : UseCase<AppState>() {

    /**
     * Reads only episodeId from AppState, like CheckDownloadableUseCase.
     */
    private suspend fun load(params: AppState) = episodeRepository.getDownloadUrl(params.episodeId)

    override suspend fun run(params: AppState) = load(params)

}
