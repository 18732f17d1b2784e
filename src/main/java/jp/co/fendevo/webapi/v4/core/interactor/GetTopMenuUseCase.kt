package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.NoParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class GetTopMenuUseCase(private val episodeRepository: ContentRepository) : UseCase<NoParams>() {

    private suspend fun load() = episodeRepository.getTopMenu()

    /**
     * The NoParams argument is discarded; getTopMenu takes no input.
     */
    override suspend fun run(params: NoParams) = load()

}
