package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.NoParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class GetTopBannerUseCase(private val episodeRepository: ContentRepository) : UseCase<NoParams>() {

    private suspend fun load() = episodeRepository.getTopBanners()

    /**
     * The NoParams argument is ignored; the banners depend only on the repository.
     */
    override suspend fun run(params: NoParams) = load()

}
