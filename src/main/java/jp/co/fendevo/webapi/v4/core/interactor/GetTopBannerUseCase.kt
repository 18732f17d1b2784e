package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.TopBanner

class GetTopBannerUseCase(private val episodeRepository: ContentRepository) : UseCase<TopBanner, EmptyParams>() {

    private suspend fun load() = episodeRepository.getTopBanners()

    /**
     * The EmptyParams argument is ignored; the banners depend only on the repository.
     */
    override suspend fun run(params: EmptyParams) = load()

}
