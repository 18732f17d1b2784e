/*
 * Fetches the TopMenu through the repository's getTopMenu, with load holding the single call and
 * run wrapping it so this use case is invoked like its parameterised siblings.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.TopMenu

class GetTopMenuUseCase(private val episodeRepository: ContentRepository) : UseCase<TopMenu, EmptyParams>() {

    private suspend fun load() = episodeRepository.getTopMenu()

    /**
     * The EmptyParams argument is discarded; getTopMenu takes no input.
     */
    override suspend fun run(params: EmptyParams) = load()

}
